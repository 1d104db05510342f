/*
 * Adapts a Simple listener: success and failure both pass their response, which may be null on
 * failure, to its one callback; finish does nothing.
 */
package net.ku.ku.util.speed

class SpeedHelperSpeedTestClosure4(
    private val simple: SpeedHelper.SpeedTestListener.Simple
) : SpeedHelper.SpeedTestListener.Full {

    override fun onFailure(hash: Int, resp: SpeedTask.Resp?, e: SpeedTaskException) =
        simple.onResponse(resp)

    override fun onResponse(hash: Int, resp: SpeedTask.Resp) = simple.onResponse(resp)

}
