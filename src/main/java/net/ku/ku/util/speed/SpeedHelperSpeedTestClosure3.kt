/*
 * Listener that ignores every result, for tests run only for their side effects.
 */
package net.ku.ku.util.speed

class SpeedHelperSpeedTestClosure3 : SpeedHelper.SpeedTestListener.Full {

    override fun onFailure(hash: Int, resp: SpeedTask.Resp?, e: SpeedTaskException) = Unit

    override fun onResponse(hash: Int, resp: SpeedTask.Resp) = Unit
}
