/*
 * Builds the radar POST request and resolves the client IP. requestRadar turns the fields into a
 * JSON body, adds a HOBA Authorization header and returns the Response from
 * BaseModel.instance.execute. getIP reads the shared ipData cache first and calls SmApi.apiGetIP
 * only when the cache has expired, then stores the new IP. radarHostSpeedTest passes the host list
 * and a random trace id to a closure that PromiseD runs.
 */
package net.ku.sm.api

import com.google.gson.annotations.SerializedName
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.jobScheduler.then
import net.ku.sm.SmApp
import net.ku.sm.data.SmCache
import net.ku.sm.util.json.gson
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.util.Random

class RadarApi {
    data class RadarResp(
        @SerializedName("action") val action: String,
        @SerializedName("rdStatus") val rdStatus: Int,
        @SerializedName("url") val url: String,
        @SerializedName("gid") val gid: Int
    )

    companion object {
        private const val requestTimeoutMillisecond = 3000L
        const val retryMaxTime = 5

        //快取取得的IP，30秒後過期
        val ipData = IpData()
        fun requestRadar(url: String, rSteamId: String?, ip: String?, gid: Int = 0, radarProtocal: String): Response {
            val params = mutableMapOf(
                Pair("action", "radar"),
                Pair("rSteamId", rSteamId ?: ""),
            )
            // A null ip leaves the "ip" key out of the body; for a test-project account a fixed
            // address replaces the given one.
            ip?.let {
                val accountInfo = SmCache.accountInfo
                if (accountInfo?.testProject == true) params["ip"] = "203.0.113.10"
                else params["ip"] = it
            }
            params["gid"] = gid.toString()
            val request = okhttp3.Request.Builder().url(url)
                .addHeader("Authorization", "HOBA $radarProtocal")
                .post(
                    runCatching { gson.toJson(params) }.getOrElse {
                        SmApp.logger.warn(it.message.toString())
                        ""
                    }.toRequestBody(BaseModel.mediaByJson)
                )
                .build()
            return BaseModel.instance.execute(request)
        }


        fun radarHostSpeedTest(hosts: List<String>): PromiseD<Result<String?>> {
            // The decimal string of a random double, for example "0.73…", tags each probe request.
            val traceId = Random().nextDouble().toString()
            return PromiseD.of(block = RadarApiCompanionRadarHostSpeedTestClosure(hosts, traceId))
        }

        fun getIP(): PromiseD<Result<String>> {
            return PromiseD.of<String> {
                //IP快取未過期時直接使用
                if (ipData.isExpired().not()) {
                    return@of ipData.ip()
                }

                val api = SmApi.apiGetIP()
                // ApiFailure rethrows its throwable, so the awaited result fails; ApiTypeError
                // maps to null, which then raises IpEmpty.
                val result = api.then { mResult ->
                    when (mResult) {
                        is SmApi.SmApiResult.ApiFailure -> throw mResult.t
                        is SmApi.SmApiResult.ApiSuccess -> mResult.r
                        is SmApi.SmApiResult.ApiTypeError -> null
                    }
                }
                val getIpResp = result.await().getOrThrow()
                if (getIpResp == null || getIpResp.ip.isEmpty()) {
                    throw RuntimeException("IpEmpty")
                }
                // This refreshes the timestamp, so the next 30 seconds of calls reuse this IP.
                ipData.ip(getIpResp.ip)
                return@of getIpResp.ip
            }
        }
    }

    data class IpData(
        private var ip: String = "",
        private var lastUpdateMillis: Long = 0,
    ) {
        /**
         * For example, with an IP stored at t=0, a check at 30000 ms is still valid and one at
         * 30001 ms is expired.
         */
        fun isExpired() = (ip.isEmpty() || System.currentTimeMillis() - lastUpdateMillis > 30_000L)

        fun ip(): String = ip

        fun ip(newIP: String) {
            // An empty value is ignored, which keeps the old IP and its timestamp.
            if (newIP.isEmpty()) return
            ip = newIP
            lastUpdateMillis = System.currentTimeMillis()
        }
    }
}
