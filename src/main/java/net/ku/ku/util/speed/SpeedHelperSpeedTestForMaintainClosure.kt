/*
 * Adapts a ForMaintain listener: success reports no message, failure passes the exception message
 * only for code 4014 and null otherwise, and finish is forwarded.
 */
package net.ku.ku.util.speed

/** 系統維護事件監聽者 */
class SpeedHelperSpeedTestForMaintainClosure(
    private val listener: SpeedHelper.SpeedTestListener.ForMaintain
) : SpeedHelper.SpeedTestListener.Full {

    override fun onFailure(hash: Int, resp: SpeedTask.Resp?, e: SpeedTaskException) {
        // 4014: 系統維護代碼
        listener.onResponse(if (e.code == 4014) e.message else null)
    }

    override fun onResponse(hash: Int, resp: SpeedTask.Resp) = listener.onResponse()

    override fun onFinish() = listener.onFinish()

}
