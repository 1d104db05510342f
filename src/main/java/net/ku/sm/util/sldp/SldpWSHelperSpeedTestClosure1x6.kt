package net.ku.sm.util.sldp

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

/**
 * Acts as a timeout guard for the SLDP test. It waits sldpTestTimeoutMs, and ensureActive stops it
 * if the job was cancelled meanwhile. If the SLDP state is still Testing, it marks the test
 * AllFail and then finishes the overall speed test.
 */
fun SldpWSHelperSpeedTestClosure1x6(helper: SldpWSHelper): suspend CoroutineScope.() -> Unit = {
    delay(SldpWSHelper.sldpTestTimeoutMs)

    ensureActive()

    if (helper.sldpSpeedTestState.get() is SldpWSHelper.SpeedTestState.Testing){
        helper.logger.warn(helper.logWrap("sldp speedTestTimeout,  islock:${SldpWSHelper.sldpLock.isLocked}"))
        helper.sldpSpeedTestState.set(
            SldpWSHelper.SpeedTestState.Finish(
                status = SldpWSHelper.Status.AllFail
            )
        )
        helper.setSpeedTestStateFinish()
    }
}
