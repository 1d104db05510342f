/*
 * Failure handler for the IP lookup: whatever Throwable arrives, only RadarGetIPFailed is stored
 * in the shared error reference, and the exception itself is discarded.
 */
package net.ku.sm.util

import java.util.concurrent.atomic.AtomicReference

import net.ku.sm.api.RadarStreamError

internal class MxStreamLayoutGetRadarDIPClosure1x1(
    private val radarStreamError: AtomicReference<RadarStreamError?>,
) : suspend (Throwable) -> Unit {

    override suspend fun invoke(it: Throwable) {
        radarStreamError.set(RadarStreamError.RadarGetIPFailed)
    }
}
