/*
 * Suspend function object that moves to the main dispatcher and calls the helper's playNext; the
 * scope argument is ignored.
 */
package net.ku.sm.util.sldp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Plays the next url on the main thread.
 */
class SldpWSHelperCreatePlayerOnPlaybackStateChangedClosure3x1(
    private val helper: SldpWSHelper
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // playNext runs on the main thread whatever dispatcher the caller used.
        withContext(Dispatchers.Main) {
            helper.playNext()
        }
    }
}
