/*
 * Interprets the radar response and host pair, writing either the stream URL into result or an
 * error into radarStreamError. It returns the response itself, or, when the response is null, the
 * Unit from set.
 */
package net.ku.sm.util

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope

import net.ku.sm.api.RadarApi
import net.ku.sm.api.RadarStreamError

internal class MxStreamLayoutGetRadarClosure1x1x2(
    private val layout: MxStreamLayout,
    private val result: AtomicReference<String?>,
    private val radarStreamError: AtomicReference<RadarStreamError?>,
    private val allowHost: List<String?>,
    private val radarBlockHost: MutableList<String>
) : suspend (CoroutineScope, Pair<RadarApi.RadarResp?, String?>) -> Any {

    override suspend fun invoke(scope: CoroutineScope, it: Pair<RadarApi.RadarResp?, String?>): Any = when(val requestRadarResp = it.first){
        null -> {radarStreamError.set(RadarStreamError.RadarUnowned)}
        else -> {
            layout.logger.debug("onSuccess requestRadar:$requestRadarResp")
            when(requestRadarResp.rdStatus){
                // Only status 0 gives a URL, and status 2 with retries left sets neither result
                // nor an error.
                0 -> result.set(requestRadarResp.url)
                1 -> radarStreamError.set(RadarStreamError.RadarRegionalRestrictions)
                2 -> {
                    // The retry counter lives on the layout, so it accumulates across calls. A
                    // count of 4 becomes 5 here and ends retries with RadarNoMoreTimes, and an
                    // empty allowHost list ends them at any count.
                    val retryCount = layout.radarReqRetryCount.incrementAndGet()
                    it.second?.let { host -> radarBlockHost.add(host) }
                    if (retryCount >= 5 || allowHost.isEmpty()) {
                        radarStreamError.set(RadarStreamError.RadarNoMoreTimes)
                    }
                }
                else -> radarStreamError.set(RadarStreamError.Unowned)
            }
            requestRadarResp
        }
    }
}
