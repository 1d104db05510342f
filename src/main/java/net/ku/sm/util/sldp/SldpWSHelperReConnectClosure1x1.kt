/*
 * Reconnect step run as a suspend lambda: logs whether mFunc is null, releases the sldp player,
 * then restarts the speed test.
 */
package net.ku.sm.util.sldp

import kotlinx.coroutines.CoroutineScope

/** 重連：全部斷線後釋放播放器，並以上次的頻道與網址重新測速。 */
internal class SldpWSHelperReConnectClosure1x1(
    private val helper: SldpWSHelper,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        helper.logger.debug(helper.logWrap("AllDisconnected#2 mFunc:${helper.mFunc == null}"))
        helper.releaseSldpPlayer()
        // With either saved channel or URL list null, the player stays released and nothing
        // restarts.
        if (helper.mlastUrls != null && helper.mlastChVal != null) {
            helper.speedTest(helper.mlastChVal!!, helper.mlastUrls!!, true, func = helper.mFunc)
        }
    }
}
