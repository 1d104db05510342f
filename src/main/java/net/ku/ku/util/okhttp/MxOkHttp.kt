package net.ku.ku.util.okhttp

import android.net.Uri
import java.net.InetAddress
import java.net.UnknownHostException
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.TimeUnit
import javax.net.ssl.SSLException
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.value.Constant
import net.ku.sm.util.okhttp.StatisticsInterceptor
import okhttp3.Dns
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The app's shared OkHttp clients. They share one connection pool and dispatcher, count calls
 * (statisticsInterceptor) and log them (HttpLoggingInterceptor). Their DNS remembers the
 * addresses of the hosts that won a speed test and falls back to them when a lookup fails.
 */
object MxOkHttp {

    @JvmField
    val statisticsInterceptor = StatisticsInterceptor()

    private val hostIpCache = ConcurrentHashMap<String, List<InetAddress>>()

    private val dns = object : Dns {
        override fun lookup(hostname: String): List<InetAddress> = try {
            Dns.SYSTEM.lookup(hostname)
        } catch (e: UnknownHostException) {
            hostIpCache[hostname] ?: throw e
        }
    }

    /** API calls, the realtime channel and downloads. */
    val client: OkHttpClient by lazy {
        OkHttpClient.Builder()
            .dns(dns)
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
            .addInterceptor(statisticsInterceptor)
            .addInterceptor(HttpLoggingInterceptor())
            .build()
    }

    /** Calls that wait on third parties (game platforms, transfers, payments). */
    @get:JvmName("clientByLong")
    val clientByLong: OkHttpClient by lazy {
        client.newBuilder()
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build()
    }

    /** Calls that send files. */
    @get:JvmName("clientByUpload")
    val clientByUpload: OkHttpClient by lazy {
        client.newBuilder()
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(180, TimeUnit.SECONDS)
            .build()
    }

    fun getClientByLong(): OkHttpClient = clientByLong

    fun getClientByUpload(): OkHttpClient = clientByUpload

    /**
     * Looks up and keeps the addresses of the url's host (in the background), for when its later
     * lookups fail.
     */
    fun putCacheHostIp(url: String) {
        val host = try {
            Uri.parse(url).host
        } catch (t: Throwable) {
            null
        } ?: return
        JobManager.service.execute {
            try {
                hostIpCache[host] = Dns.SYSTEM.lookup(host)
            } catch (t: Throwable) {
                Constant.LOGGER.warn("putCacheHostIp host:{} t:{}", host, t.message)
            }
        }
    }

    /**
     * Opens the url (HEAD) to see whether its TLS handshake passes: (passed, what happened with
     * the time taken). Blocks; call off the main thread.
     */
    fun testHandshake(url: String): Pair<Boolean, String> {
        val start = System.currentTimeMillis()
        return try {
            client.newCall(Request.Builder().url(url).head().build()).execute().use { response ->
                Pair(true, "code:${response.code} time:${System.currentTimeMillis() - start}ms")
            }
        } catch (e: SSLException) {
            Pair(false, "ssl:${e.message} time:${System.currentTimeMillis() - start}ms")
        } catch (t: Throwable) {
            Pair(false, "error:${t.message} time:${System.currentTimeMillis() - start}ms")
        }
    }
}
