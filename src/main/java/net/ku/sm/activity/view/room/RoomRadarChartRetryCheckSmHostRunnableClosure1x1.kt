package net.ku.sm.activity.view.room

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.SmApp
import net.ku.sm.util.login.SmMasterEvent

// Registers the speed test listener again and asks the master to resend its URL list.
internal class RoomRadarChartRetryCheckSmHostRunnableClosure1x1(private val chart: RoomRadarChart) :
    suspend (CoroutineScope) -> Unit? {

    /**
     * Both calls are null-safe, so the whole retry is skipped when smLoginUtil is null, and the
     * result is then null.
     */
    override suspend fun invoke(scope: CoroutineScope): Unit? {
        SmApp.logger.info("retry speedTest()")
        // The listener is registered before the URL request, so a reply to that request already
        // finds it keyed by chart.key.
        SmApp.instance.smLoginUtil?.setOnSpeedTestListener(chart.key, RoomRadarChartRetryCheckSmHostRunnableClosure1x1x1(chart))
        return SmApp.instance.smLoginUtil?.onEvent2Master(SmMasterEvent.SendYourUrlList2M)
    }
}
