/*
 * Logs each request line and the reply status with its elapsed time at debug level. Depending on
 * the level, it also logs the headers and a preview of the body.
 */
package net.ku.sm.util.okhttp

import java.util.concurrent.TimeUnit
import okhttp3.Interceptor
import okhttp3.Response
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * Logs each call at [level]; a request tagged with a [Level] (tag(Level::class.java, level)) is
 * logged at that level instead.
 */
class HttpLoggingInterceptor(private val level: Level = Level.BODY) : Interceptor {

    /**
     * Order matters: the >= checks compare by declaration order, so HEADERS and BODY both log
     * headers.
     */
    enum class Level { NONE, BASIC, HEADERS, BODY }

    private val logger: Logger = LoggerFactory.getLogger(javaClass)

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val level = request.tag(Level::class.java) ?: level
        if (level == Level.NONE) return chain.proceed(request)

        logger.debug("--> ${request.method} ${request.url}")
        if (level >= Level.HEADERS) logger.debug(request.headers.toString())
        val start = System.nanoTime()
        // A failed call is logged and then rethrown.
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            logger.debug("<-- HTTP FAILED: $e")
            throw e
        }
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
        logger.debug("<-- ${response.code} ${response.request.url} (${tookMs}ms)")
        if (level >= Level.HEADERS) logger.debug(response.headers.toString())
        // peekBody copies at most MAX_BODY_LOG bytes without consuming the body, so the caller
        // still reads all of it. A longer body shows cut off in the log.
        if (level == Level.BODY) logger.debug(response.peekBody(MAX_BODY_LOG).string())
        return response
    }

    private companion object {
        const val MAX_BODY_LOG = 64 * 1024L
    }
}
