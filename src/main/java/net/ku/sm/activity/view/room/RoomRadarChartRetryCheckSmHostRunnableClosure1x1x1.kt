/*
 * Speed-test listener that, once the member API test finishes, unregisters itself under the
 * chart's key and calls loadUrl.
 */
package net.ku.sm.activity.view.room

import net.ku.sm.SmApp
import net.ku.sm.util.login.OnSpeedTestListener

class RoomRadarChartRetryCheckSmHostRunnableClosure1x1x1 internal constructor(private val chart: RoomRadarChart) : OnSpeedTestListener {
    override fun onMemberApiSpeedTestFinished() {
        SmApp.instance.smLoginUtil?.removeOnSpeedTestListener(chart.key)
        chart.loadUrl()
    }
}
