/*
 * For radar stream types, looks up the radar through layout.getRadar using the first room's rId
 * and returns the error-and-URL pair it yields. Other stream types, or a missing data or rId, give
 * null.
 */
package net.ku.sm.util

import kotlinx.coroutines.CoroutineScope

import net.ku.sm.api.RadarStreamError
import net.ku.sm.service.resp.FirstRoomResp

internal class MxStreamLayoutHlsSpeedTestClosure(
    private val streamType: StreamType,
    private val firstRoomResp: FirstRoomResp,
    private val layout: MxStreamLayout,
) : suspend (CoroutineScope) -> Pair<RadarStreamError?, String?>? {

    override suspend fun invoke(scope: CoroutineScope): Pair<RadarStreamError?, String?>? {
        return when(streamType){
            StreamType.SMARTRADAR, StreamType.RADAR -> {
                firstRoomResp.data?.rId?.let {
                    val dIP = layout.getRadar(it)
                    // getOrThrow rethrows a failed result out of invoke rather than mapping it to
                    // an error pair.
                    dIP.await().getOrThrow()
                }
            }
            else -> null
        }
    }
}
