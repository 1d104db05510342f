/*
 * Unpacks the radar settings API result. An ApiSuccess stores its payload in the shared
 * getRadarSettingResp reference and returns it. Any other result kind records
 * RadarGetSettingFailed, logs an error and returns null, leaving the settings reference unchanged.
 */
package net.ku.sm.util

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope

import net.ku.sm.api.RadarStreamError
import net.ku.sm.api.SmApi
import net.ku.sm.api.resp.GetRadarSettingResp

internal class MxStreamLayoutGetRadarRadarSettingRespClosure1x1(
    private val getRadarSettingResp: AtomicReference<GetRadarSettingResp?>,
    private val radarStreamError: AtomicReference<RadarStreamError?>,
    private val layout: MxStreamLayout
) : suspend (CoroutineScope, SmApi.SmApiResult<GetRadarSettingResp>) -> GetRadarSettingResp? {

    override suspend fun invoke(scope: CoroutineScope, it: SmApi.SmApiResult<GetRadarSettingResp>): GetRadarSettingResp? = when(it){
        is SmApi.SmApiResult.ApiSuccess -> {
            // The payload is stored before it is returned, so other holders of this reference see
            // the same settings as the caller.
            getRadarSettingResp.set(it.r)
            it.r
        }
        else -> {
            radarStreamError.set(RadarStreamError.RadarGetSettingFailed)
            layout.logger.error("radarStreamError")
            null
        }
    }
}
