/*
 * Suspend lambda that releases the helper's sldp player when invoked.
 */
package net.ku.sm.util.sldp

import kotlinx.coroutines.CoroutineScope

/** 測速完成後釋放 sldp 播放器。 */
internal class SldpWSHelperSetSpeedTestStateFinishClosure1x1x1(
    private val helper: SldpWSHelper,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        helper.releaseSldpPlayer()
    }
}
