/*
 * Counts outgoing OkHttp requests per encoded URL path and hands out the totals on demand.
 * intercept increments the count for a path before proceeding and keeps the latest Date response
 * header. getStatisticAndClear swaps the map out under the same lock and returns the counts keyed
 * by last path segment, plus that date.
 */
package net.ku.sm.util.okhttp

import android.util.ArrayMap

import java.util.concurrent.atomic.AtomicInteger

import net.ku.sm.SmApp

import okhttp3.Interceptor
import okhttp3.Response

class StatisticsInterceptor : Interceptor {
    companion object {}

    private val lock = Any()
    /**
     * Replaced with a fresh map by getStatisticAndClear, so each read and write of it goes through
     * lock.
     */
    private var countMap = ArrayMap<String, AtomicInteger>(30)
    private var lastResTime = ""


    override fun intercept(chain: Interceptor.Chain): Response {
        val req = chain.request()
        val api = req.url.encodedPath
        if (api.isEmpty())
            return chain.proceed(req)

        incrementStatistics(api)
        val response = chain.proceed(req)
        // Kept as the raw header text; each response that carries a Date header overwrites it.
        response.header("Date")?.let {
            lastResTime = it
        }
        return response;
    }

    fun incrementStatistics(api:String) {
        if (api.isEmpty())
            return

        synchronized(lock) {
            // The first hit for a path inserts a counter at 1, and later hits increment that
            // counter in place.
            with(countMap.get(api)) {
                if (null == this) {
                    countMap.put(api, AtomicInteger(1))
                } else {
                    incrementAndGet()
                }
            }
        }
    }

    fun getStatisticAndClear(): Map<String, Any> {
        val tmp = synchronized(lock) {
            ArrayMap(countMap).apply {
                countMap = ArrayMap(30)
            }
        }

        val resMap = LinkedHashMap<String, Any>()
        if (0 != tmp.size) {
            tmp.forEach {
                try {
                    // Keys shrink to their last segment, so /a/list and /b/list both become list,
                    // and the later entry overwrites the earlier count.
                    val api = it.key.split("/").last()
                    val count = it.value.get()
                    resMap.put("$api",count)
                } catch (t: Throwable) {
                    SmApp.logger.error("StatisticsInterceptor t:${t.message}")
                }
            }

            // Added only when there were counts, so an empty snapshot returns an empty map.
            resMap.put("date",lastResTime)
        }

        return resMap
    }
}
