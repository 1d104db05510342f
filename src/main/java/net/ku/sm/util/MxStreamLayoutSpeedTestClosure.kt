/*
 * Handles a tested domain. If chVal no longer equals layout.tag or the layout has stopped, it
 * mutes and returns. Otherwise it unmutes and passes the domain with tUrls to func, logging any
 * error.
 */
package net.ku.sm.util

import net.ku.sm.data.ws.response.WsData

/*
* 測速項處理器
* */
internal class MxStreamLayoutSpeedTestClosure(
    private val chVal:String, 
    private val layout:MxStreamLayout,
    private val func: ((SldpHlsTestResult) -> Unit)?,
    private val tUrls:List<WsData.Domain>
) : (WsData.Domain) -> Unit {
    override fun invoke(it: WsData.Domain) {
        // 線路測速伺服器id不等，不進行線路測速的關流
        if (chVal != layout.tag) {
            layout.mute()
            return
        }

        // 已停止則關聲
        if (layout.state.get() >= MxStreamLayout.State.Stop) {
            layout.mute()
            return
        }

        layout.unmute()

        try {
            // A null func leaves only the unmute.
            func?.invoke(SldpHlsTestResult(it, tUrls))
        } catch (e: Throwable) {
            layout.logger.error(e.message.toString())
        }
    }
}
