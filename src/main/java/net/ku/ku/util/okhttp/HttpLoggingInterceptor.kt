package net.ku.ku.util.okhttp

import java.nio.charset.StandardCharsets
import java.util.concurrent.TimeUnit
import net.ku.ku.AppApplication
import net.ku.ku.util.ClassType
import net.ku.ku.util.setHttpLogMask
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Constant
import okhttp3.Headers
import okhttp3.Interceptor
import okhttp3.MediaType
import okhttp3.Response
import okio.Buffer

/**
 * Logs each call at debug level. A request may carry a [Level] as its tag to log less than
 * [level] (e.g. HEADERS for a binary upload). Text bodies of the app's API calls are logged with
 * the fields that their request and response classes mark with MaskTag masked.
 */
class HttpLoggingInterceptor : Interceptor {

    enum class Level {
        /** No logs. */
        NONE,
        /** Request and response lines. */
        BASIC,
        /** Lines and headers. */
        HEADERS,
        /** Lines, headers and text bodies. */
        BODY
    }

    @Volatile
    var level = Level.BODY

    /** The ApiFailure of each API path that has a request or response class to mask. */
    private val failures: Map<String, ApiFailure> by lazy {
        val map = HashMap<String, ApiFailure>()
        ApiFailure.values().filter { it.reqClass != null || it.respClass != null }.forEach {
            try {
                map[AppApplication.applicationContext.getString(it.geUrlId())] = it
            } catch (t: Throwable) {
                // a name that is no path has no resource to match
            }
        }
        map
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val level = request.tag(Level::class.java) ?: (request.tag() as? Level) ?: this.level
        if (level == Level.NONE || !Constant.LOGGER.isDebugEnabled) {
            return chain.proceed(request)
        }
        val failure = failures[request.url.encodedPath]
        val log = StringBuilder("--> ").append(request.method).append(' ').append(request.url)
        if (level >= Level.HEADERS) {
            appendHeaders(log, request.headers)
        }
        val requestBody = request.body
        if (level == Level.BODY && requestBody != null && isText(requestBody.contentType())
            && !requestBody.isDuplex() && !requestBody.isOneShot()) {
            val buffer = Buffer()
            requestBody.writeTo(buffer)
            log.append('\n').append(setHttpLogMask(failure, buffer.readString(StandardCharsets.UTF_8), ClassType.Request))
        }
        Constant.LOGGER.debug(log.toString())

        val start = System.nanoTime()
        val response = try {
            chain.proceed(request)
        } catch (e: Exception) {
            Constant.LOGGER.debug("<-- HTTP FAILED: {} {}", request.url, e.toString())
            throw e
        }
        val tookMs = TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - start)
        val resLog = StringBuilder("<-- ").append(response.code).append(' ').append(response.message)
            .append(' ').append(response.request.url).append(" (").append(tookMs).append("ms)")
        if (level >= Level.HEADERS) {
            appendHeaders(resLog, response.headers)
        }
        val responseBody = response.body
        if (level == Level.BODY && responseBody != null && isText(responseBody.contentType())
            && response.header("Content-Encoding") == null) {
            val source = responseBody.source()
            source.request(Long.MAX_VALUE)
            val text = source.buffer.clone().readString(StandardCharsets.UTF_8)
            resLog.append('\n').append(setHttpLogMask(failure, text, ClassType.Response))
        }
        Constant.LOGGER.debug(resLog.toString())
        return response
    }

    private fun appendHeaders(log: StringBuilder, headers: Headers) {
        for (i in 0 until headers.size) {
            val name = headers.name(i)
            val value = if (name.equals("Authorization", true)) "********" else headers.value(i)
            log.append('\n').append(name).append(": ").append(value)
        }
    }

    /** JSON, text and forms are logged; any other body (images, packages, archives) is not. */
    private fun isText(type: MediaType?): Boolean {
        if (type == null) return false
        return type.type == "text" || type.subtype.contains("json") || type.subtype.contains("xml")
            || type.subtype == "x-www-form-urlencoded"
    }
}
