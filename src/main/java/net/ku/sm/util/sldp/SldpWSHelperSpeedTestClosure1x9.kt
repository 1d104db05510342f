/*
 * Acts as a timeout watchdog for the ws speed test. After the delay it acts only if the shared
 * state is still Testing. In that case it records AllFail before closing the sources, and then
 * calls setSpeedTestStateFinish.
 */
package net.ku.sm.util.sldp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

import net.ku.sm.util.ijkplayer.media.WebSocketDataSource

/**
 * Waits for the ws speed test timeout; if the test is still running by then,
 * marks it as failed and closes every data source.
 */
internal class SldpWSHelperSpeedTestClosure1x9(
    private val helper: SldpWSHelper,
    private val wsDataSources: Array<WebSocketDataSource?>,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        delay(SldpWSHelper.wsTestTimeoutMs)
        // Stops here if the scope was cancelled during the wait, so a test that already ended or
        // was abandoned is not marked failed.
        scope.ensureActive()
        if (helper.wsSpeedTestState.get() is SldpWSHelper.SpeedTestState.Testing) {
            helper.logger.warn(helper.logWrap("ws speedTestTimeout"))
            helper.wsSpeedTestState.set(
                SldpWSHelper.SpeedTestState.Finish(
                    status = SldpWSHelper.Status.AllFail,
                )
            )
            wsDataSources.forEach {
                it?.run {
                    // Each close is guarded on its own, so one source that throws doesn't stop the
                    // rest from closing.
                    try {
                        close()
                    } catch (closeException: Throwable) {
                        helper.logger.warn(helper.logWrap(closeException.message.toString()), closeException)
                    }
                }
            }
            helper.setSpeedTestStateFinish()
        }
    }
}
