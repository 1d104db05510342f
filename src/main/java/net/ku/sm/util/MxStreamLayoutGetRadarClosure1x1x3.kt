/*
 * Failure handler for the host speed test: any Throwable is recorded as RadarTestSpeedFailed in
 * the shared error reference and logged with a fixed message, without the exception's details.
 */
package net.ku.sm.util

import java.util.concurrent.atomic.AtomicReference

import net.ku.sm.api.RadarStreamError

internal class MxStreamLayoutGetRadarClosure1x1x3(
    private val radarStreamError: AtomicReference<RadarStreamError?>,
    private val layout: MxStreamLayout,
) : suspend (Throwable) -> Unit {

    override suspend fun invoke(it: Throwable) {
        radarStreamError.set(RadarStreamError.RadarTestSpeedFailed)
        layout.logger.error("RadarTestSpeedFailed")
    }
}
