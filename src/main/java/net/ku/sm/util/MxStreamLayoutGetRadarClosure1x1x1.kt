/*
 * Fetches a radar stream description from one speed-tested host and turns each failure into a
 * value stored in the shared radarStreamError reference. The invoke method awaits the allowed-host
 * result from dIP, builds the request URL from the tested host and two setting fields, and calls
 * RadarApi.requestRadar. A 200 reply is Base64-decoded, decompressed and parsed into a
 * RadarApi.RadarResp. It returns that response, or null, paired with the host it tried, which
 * matches the input type of MxStreamLayoutGetRadarClosure1x1x2.
 */
package net.ku.sm.util

import android.util.Base64

import com.google.gson.reflect.TypeToken

import java.util.concurrent.atomic.AtomicReference

import kotlinx.coroutines.CoroutineScope

import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.sm.SmApp
import net.ku.sm.api.RadarApi
import net.ku.sm.api.RadarStreamError
import net.ku.sm.api.resp.GetRadarSettingResp
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson

import okhttp3.Response

internal class MxStreamLayoutGetRadarClosure1x1x1(
    private val dIP: PromiseD<Result<String>>,
    private val layout: MxStreamLayout,
    private val readrSetting: GetRadarSettingResp,
    private val rSteamId: String,
    private val radarStreamError: AtomicReference<RadarStreamError?>
) : suspend (CoroutineScope, String?) -> Pair<RadarApi.RadarResp?, String?> {

    override suspend fun invoke(scope: CoroutineScope, s: String?): Pair<RadarApi.RadarResp?, String?> {
        // This is outside the try, so a failed dIP result is rethrown from invoke instead of being
        // recorded as RadarUnowned.
        val allowHost = dIP.await().getOrThrow()
        val resp = try {
            if (s != null) {
                layout.logger.warn("radarHostSpeedtTest:$s")
                // The parts are joined with no separator: host, then radarService, then
                // radarUrlSearch.
                val hostInfo = "${s}${readrSetting.radarService}${readrSetting.radarUrlSearch}"
                val resp: Response = RadarApi.requestRadar(hostInfo, rSteamId, allowHost, radarProtocal = readrSetting.radarProtocal)
                // use closes the response whichever branch is taken, even when decoding or
                // decompression throws.
                resp.use { r ->
                    when (r.code) {
                        200 -> r.body?.byteString()
                                ?.let { s ->
                                    val bytes = Base64.decode(s.toByteArray(), Base64.DEFAULT)
                                    val str = MxIO.decompress(bytes)
                                    layout.logger.warn("str:$str")
                                    str?.let {
                                        try {
                                            // A parse failure is only logged and yields null
                                            // without setting radarStreamError, and a null body or
                                            // null decompression result does the same.
                                            gson.fromJson<RadarApi.RadarResp>(toValidJson(it, true), object : TypeToken<RadarApi.RadarResp>() {}.type)
                                        } catch (e: Throwable) {
                                            SmApp.logger.warn("${e.message}")
                                            null
                                        }
                                    }
                                }

                        // 401 leaves the error unset
                        401 -> {
                            null
                        }
                        else -> {
                            radarStreamError.set(RadarStreamError.RadarUnowned)
                            null
                        }
                    }
                }
            } else {
                radarStreamError.set(RadarStreamError.RadarTestSpeedFailed)
                null
            }
        } catch (e: Throwable) {
            // Network, decoding and decompression exceptions all end here as RadarUnowned.
            radarStreamError.set(RadarStreamError.RadarUnowned)
            null
        }
        return Pair(resp, s)
    }
}
