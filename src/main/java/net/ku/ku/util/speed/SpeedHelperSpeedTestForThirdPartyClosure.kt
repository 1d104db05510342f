/*
 * Wraps a Full listener for third-party tests: each success response, and any non-null failure
 * response, is rewritten by convertURL from the tested check URL to the matching redirect URL
 * before it is forwarded.
 */
package net.ku.ku.util.speed

import net.ku.ku.data.api.response.GetForwardGameUrlResp

/** 第三方事件監聽者 */
class SpeedHelperSpeedTestForThirdPartyClosure(
    private val listener: SpeedHelper.SpeedTestListener.Full,
    private val helper: SpeedHelper,
    private val task: GetForwardGameUrlResp
) : SpeedHelper.SpeedTestListener.Full {
    override fun onFailure(hash: Int, resp: SpeedTask.Resp?, e: SpeedTaskException) =
        listener.onFailure(hash, resp?.let { helper.convertURL(task, resp) }, e)

    override fun onResponse(hash: Int, resp: SpeedTask.Resp) =
        listener.onResponse(hash, helper.convertURL(task, resp))

    override fun onFinish() = listener.onFinish()

}
