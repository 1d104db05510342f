/*
 * Runs one probe of the host speed test. It sends a GET with the trace tag and header-level
 * logging, and returns the HTTP status, or -1 if anything throws. A 200 response whose
 * Content-Type contains "text" tries to claim the shared winner slot with this probe's index.
 */
package net.ku.sm.api

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.SmCache
import net.ku.sm.util.okhttp.HttpLoggingInterceptor
import okhttp3.Request
import java.util.concurrent.atomic.AtomicInteger

internal class RadarApiCompanionRadarHostSpeedTestClosure1x1x1(
    private val traceId: String,
    private val url: String,
    private val winner: AtomicInteger,
    private val index: Int,
) : suspend (CoroutineScope) -> Int {
    override suspend fun invoke(scope: CoroutineScope): Int {
        var result = -1
        try {
            val response = BaseModel.instance.execute(Request.Builder()
                .addHeader("User-Agent", SmCache.userAgent())
                .tag(traceId)
                .tag(HttpLoggingInterceptor.Level::class.java, HttpLoggingInterceptor.Level.HEADERS)
                .get()
                .url(url)
                .build())

            response.use {
                result = response.code
                if(response.code == 200 && response.header("Content-Type")?.contains("text") == true) {
                    // Succeeds only while the slot is still -1. The first qualifying probe wins,
                    // and none can win after the timeout check sets -99.
                    winner.compareAndSet(-1, index) //第一个测速成功的将被保留
                }
            }
        } catch (_: Throwable) {}

        return result
    }
}
