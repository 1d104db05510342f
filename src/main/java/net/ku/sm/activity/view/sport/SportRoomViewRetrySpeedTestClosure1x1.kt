/*
 * Retries the stream speed test only once the HLS speed test has finished: it releases the player,
 * takes the next domain sort from whichever result set the test mode selects, and shows it as the
 * channel title before rerunning the test.
 */
package net.ku.sm.activity.view.sport

import kotlinx.coroutines.CoroutineScope

import net.ku.sm.util.SpeedTestState

internal class SportRoomViewRetrySpeedTestClosure1x1(
    private val view: SportRoomView
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        view.logger.debug("speedTestState is finish:${view.mxStreamLayout.hlsSpeedTestState() is SpeedTestState.Finish}")
        if (view.mxStreamLayout.hlsSpeedTestState() is SpeedTestState.Finish) {
            view.releaseIjk()
            view.firstRoomResp?.let { json ->
                val domainSort = if (view.isHlsTest) view.hlsTestResult?.next()?.first else view.sldpHlsTestResult?.next()?.sort
                view.roomPlayerControl.setChannelTitle(domainSort)
                view.speedTest(json, domainSort)
            }
        }
    }
}
