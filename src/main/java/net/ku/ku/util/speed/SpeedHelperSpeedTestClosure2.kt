/*
 * Wraps the caller's listener for every SpeedHelper test. It logs each success and failure, keeps
 * SpeedHelper.isMemberApiAllFailure in step for web-domain tasks, and posts every event, finish
 * included, through the main-thread handler, so wrapped listeners run on the UI thread.
 */
package net.ku.ku.util.speed

import net.ku.ku.value.Constant
import net.ku.ku.value.Key

/** 透過mHandler把事件轉給真正的事件監聽者 */
class SpeedHelperSpeedTestClosure2(
    private val task: SpeedTask.Req,
    private val helper: SpeedHelper,
    private val listener: SpeedHelper.SpeedTestListener.Full
) : SpeedHelper.SpeedTestListener.Full {

    override fun onFailure(hash: Int, resp: SpeedTask.Resp?, e: SpeedTaskException) {
        Constant.LOGGER.info("[{}]SpeedHelper onFailure resp:{} e:{}", hash, resp?.URL, e.message)
        if (task.k == Key.WebDomain.toString()) SpeedHelper.isMemberApiAllFailure.set(true)
        helper.mHandler.post { listener.onFailure(hash, resp, e) }
    }

    override fun onResponse(hash: Int, resp: SpeedTask.Resp) {
        Constant.LOGGER.info("[{}]SpeedHelper onResponse resp:{}", hash, resp.URL)
        if (task.k == Key.WebDomain.toString()) SpeedHelper.isMemberApiAllFailure.set(false)
        helper.mHandler.post { listener.onResponse(hash, resp) }
    }

    override fun onFinish() {
        helper.mHandler.post(listener::onFinish)
    }
}
