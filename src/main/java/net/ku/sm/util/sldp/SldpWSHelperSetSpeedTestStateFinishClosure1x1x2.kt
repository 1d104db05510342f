/*
 * Coroutine callback that ignores its scope argument and calls helper.playNext() when invoked.
 */
package net.ku.sm.util.sldp

import kotlinx.coroutines.CoroutineScope

internal class SldpWSHelperSetSpeedTestStateFinishClosure1x1x2(private val helper: SldpWSHelper) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        helper.playNext()
    }
}
