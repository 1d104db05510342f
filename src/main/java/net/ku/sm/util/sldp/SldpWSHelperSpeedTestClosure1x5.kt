/*
 * Returns a suspend block that asks the helper to create players for every SLDP domain in the
 * list, passing func through.
 */
package net.ku.sm.util.sldp

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.ws.response.WsData

fun SldpWSHelperSpeedTestClosure1x5(
    helper: SldpWSHelper,
    sldpRes: List<WsData.Domain>,
    func: ((domain: WsData.Domain) -> Unit)?
): suspend CoroutineScope.() -> Unit = {

    helper.createPlayer(
        urls = sldpRes.toTypedArray(),
        func = func
    )
}
