package net.ku.ku.util.okhttp

import android.util.ArrayMap
import java.util.concurrent.atomic.AtomicInteger
import net.ku.ku.value.Constant
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Counts the calls of each API path (and of the realtime channel's HTTP fallbacks, by action
 * code) between two reports. Modelled on net.ku.sm.util.okhttp.StatisticsInterceptor.
 */
class StatisticsInterceptor : Interceptor {
    private val lock = Any()
    private var countMap = ArrayMap<String, AtomicInteger>(30)
    private var lastResTime = ""

    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        val api = req.url.encodedPath
        if (api.isEmpty() || api == "/") return chain.proceed(req)

        incrementStatistics(api)
        val response = chain.proceed(req)
        response.header("Date")?.let { lastResTime = it }
        return response
    }

    fun incrementStatistics(api: String) {
        if (api.isEmpty()) return
        synchronized(lock) {
            countMap[api]?.incrementAndGet() ?: countMap.put(api, AtomicInteger(1))
        }
    }

    /**
     * The counts since the last call, keyed by the last path segment, with "date" (the server
     * time of the last response) and "currentTimeMillis" (when they were taken); empty when
     * nothing was counted. The counts start again from zero.
     */
    val statisticAndClear: Map<String, Any>
        get() {
            val tmp = synchronized(lock) {
                ArrayMap(countMap).also { countMap = ArrayMap(30) }
            }
            val resMap = LinkedHashMap<String, Any>()
            if (tmp.isNotEmpty()) {
                tmp.forEach {
                    try {
                        resMap[it.key.split("/").last()] = it.value.get()
                    } catch (t: Throwable) {
                        Constant.LOGGER.error("StatisticsInterceptor t:{}", t.message)
                    }
                }
                resMap["date"] = lastResTime
                resMap["currentTimeMillis"] = System.currentTimeMillis()
            }
            return resMap
        }
}
