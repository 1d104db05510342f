/*
 * Sends account-scoped JSON commands over a shared OkHttp client and caches their responses in
 * SmCache. apiExecute first records each request under a per-member key. For the
 * NOCACHE_delyWithPreRequest strategy it sleeps until the previous identical request has aged past
 * cacheExpireMilliSec. It then hands off to cacheOrCall, which either copies a stored ApiResponse
 * or calls smApiPost and stores the result. smApiPost resolves the host through getApiHost, posts
 * to a timestamped URL with account headers, and turns any failure into SmApiDataException.
 */
package net.ku.sm.api

import com.google.gson.reflect.TypeToken
import net.ku.sm.SmApp
import net.ku.sm.api.req.ApiRequest
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.api.resp.ApiResponseS
import net.ku.sm.data.SmCache
import net.ku.sm.util.MxCache
import net.ku.sm.util.json.gson
import net.ku.sm.util.json.toValidJson
import net.ku.sm.util.okhttp.MxOkHttp
import net.ku.sm.value.SMKey
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.Response
import java.io.IOException
import java.net.HttpURLConnection
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Single shared instance, reached only through the lazy companion property.
 */
internal class BaseModel private constructor() {
    private val client: OkHttpClient = MxOkHttp.client
    /**
     * Formats the value of the st query parameter that url() appends, as a 14-digit local
     * timestamp.
     */
    private val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())

    companion object {
        val mediaByJson = "application/json; charset=utf-8".toMediaTypeOrNull()
        val instance: BaseModel by lazy { BaseModel() }
    }

    /**
     * Marks the request in the cache and may block the calling thread before calling cacheOrCall,
     * so it should not run on a thread that must stay responsive.
     */
    fun apiExecute(
            apiRequest: SmApiRequest
    ): ApiResponse<String> {
        try {
            // Request marks are keyed by member as given plus reqKeyVal(), while responses use a
            // separate key built from keyVal().
            val reqKey = SmCache.tag(SmCache.accountInfo?.member ?: "")
                    .appendTagName(apiRequest.reqKeyVal())

            // Re-check the request cache after waiting out the expire time
            var foreverRun = true
            while (foreverRun) {
                foreverRun = false

                // Reading and first-time writing of the mark share one lock, so when two threads
                // race on a new key only one of them finds no entry.
                val cacheObj = synchronized(this) {
                    SmCache.get(reqKey).also {
                        SmApp.logger.debug("SM Api reqKey: {}, hasObj: {}", reqKey, it.hasObj())
                        if (!it.hasObj()) SmCache.put(reqKey, apiRequest)
                    }
                }

                if (cacheObj.hasObj()) {
                    val cacheTime = System.currentTimeMillis() - cacheObj.updateTime
                    SmApp.logger.debug("SM Api cache time: {}, reqKey: {}", cacheTime, reqKey)
                    // Example with an expiry of 3000 ms: a mark 1000 ms old is within the window,
                    // so a delaying request sleeps 2000 ms, while a mark 4000 ms old is just
                    // refreshed.
                    if (cacheTime > 0 && cacheTime <= apiRequest.cacheExpireMilliSec) {
                        if (SmApiRequest.Strategy.NOCACHE_delyWithPreRequest == apiRequest.strategy) {
                            val needWait = apiRequest.cacheExpireMilliSec - cacheTime
                            SmApp.logger.debug("SM Api Too fast with pre exe, wait {} millis", needWait)
                            try {
                                Thread.sleep(needWait)
                            } catch (ignored: Throwable) {
                            }
                            // On the next pass the old mark has aged past the expiry, so the loop
                            // refreshes it and exits.
                            foreverRun = true
                        }
                    } else {
                        // Restamps the mark so later callers measure their delay from this
                        // request.
                        SmCache.put(reqKey, apiRequest)
                    }
                }
            }
        } catch (ignored: Throwable) {
        }
        // Reached even when the marking step threw, because those errors are swallowed.
        return cacheOrCall(apiRequest)
    }

    private fun cacheOrCall(
            apiRequest: SmApiRequest
    ): ApiResponse<String> {
        var finalResult: ApiResponse<String>? = null
        // Unlike the request mark, the member name here is lowercased.
        val resultKey = SmCache.tag(SmCache.accountInfo?.member?.lowercase(Locale.getDefault()) ?: "")
                .appendTagName(apiRequest.keyVal())

        // NOCACHE always posts and does not store its result.
        if (SmApiRequest.Strategy.NOCACHE == apiRequest.strategy) {
            finalResult = smApiPost(apiRequest)
        } else {
            val resultObject: MxCache.CacheObj<Any?>? = if (SmCache.isCacheExist(resultKey)) SmCache.get(resultKey) else null
            if (resultObject == null) { // 沒有任何 cache 進行 api post
                finalResult = smApiPost(apiRequest)
                SmCache.put(resultKey, finalResult)
            } else {
                val cacheTime = System.currentTimeMillis() - resultObject.updateTime
                SmApp.logger.debug("SM Api response cache time:{} key:{}", cacheTime, resultKey)
                // A negative age means the stored time is ahead of the clock, and that case is
                // treated as expired.
                if (cacheTime < 0 || cacheTime > apiRequest.cacheExpireMilliSec) {   // cache 時間超過限制時間，進行重新 post
                    finalResult = smApiPost(apiRequest)
                    SmCache.put(resultKey, finalResult)
                } else if (cacheTime <= apiRequest.cacheExpireMilliSec && resultObject.hasObj()) { // cache 時間小於等於限制時間 && cache 物件不為空
                    SmApp.logger.debug("SM Api use cache~~")
                    // A new ApiResponse is built from the cached fields, so the caller never gets
                    // the cached instance itself.
                    val model = resultObject.obj as ApiResponse<String>
                    finalResult = ApiResponse(model.type, model.cmd, model.responseContent, model.urlDomain)
                } else {
                    finalResult = smApiPost(apiRequest)
                    SmCache.put(resultKey, finalResult)
                }
            }
        }
        // Every branch above either assigns a result or throws from smApiPost, and when it throws
        // nothing is stored.
        return finalResult!!
    }

    /**
     * Returns only on a parsed HTTP 200 response. Every other outcome is caught below and rethrown
     * as SmApiDataException.
     */
    fun smApiPost(apiRequest: SmApiRequest): ApiResponse<String> {
        val apiHost = getApiHost()

        // Kept outside the try block so the error path can attach whatever was built before the
        // failure.
        var apiRequestS: String? = null
        var responseS: String? = null
        val ex: Throwable = try {
            var requestS = ""
            var data: String? = null

            // If the content cannot be serialized, an empty string is sent as data instead of
            // failing the call.
            if (null != apiRequest.content) {
                data = try {
                    gson.toJson(apiRequest.content)
                } catch (e: Throwable) {
                    SmApp.logger.warn("${e.message}")
                    ""
                }
            }

            val request = ApiRequest(cmd = apiRequest.cmd, data = data)
            try {
                requestS = gson.toJson(request)
            } catch (e: Throwable) {
                SmApp.logger.warn("${e.message}")
            }
            apiRequestS = requestS

            val httpUrl = run {
                // The testProject flag chooses between the two endpoint paths on the same host.
                if (SmCache.accountInfo?.testProject == true) "$apiHost/api/Call" else "$apiHost/api/Calle"
            }
            // The connection is closed by use once the body has been read or the status has been
            // rejected.
            val response = Request.Builder().url(url(httpUrl)).init()
                    .post(requestS.toRequestBody(mediaByJson))
                    .execute()
                    .use {
                        when (it.code) {
                            HttpURLConnection.HTTP_OK -> it.body?.string()
                            else -> throw SmApiDataException("SM Api Response code error:${it.code}")
                        }
                    } ?: throw SmApiDataException("SM Api Response string is null")
            responseS = response

            var responseModel: ApiResponseS? = null
            try {
                // toValidJson runs on the raw body before parsing. A parse failure leaves the
                // model null, which triggers parse error #1 below.
                responseModel = gson.fromJson<ApiResponseS>(toValidJson(response, true),
                        object : TypeToken<ApiResponseS>() {}.type)
            } catch (e: Throwable) {
                SmApp.logger.warn("${e.message}")
            }

            return responseModel?.run {
                ApiResponse(type, cmd, responseContent, apiHost)
            } ?: throw SmApiDataException("SM Api Response parse error #1")
        } catch (t: Throwable) {
            t
        }

        // The wrapper carries the command, the host and the captured strings for diagnosis.
        throw SmApiDataException(ex.message ?: "SM Api UnknownException", ex)
                .cmd(apiRequest.cmd)
                .apply {
                    apiRequestS?.run { reqStr = this }
                    responseS?.run { reqStr = this }
                    url = apiHost
                }
    }

    /**
     * Runs the built request synchronously on the shared client.
     */
    fun Request.Builder.execute(): Response {
        return client.newCall(build()).execute()
    }

    fun Request.Builder.init(): Request.Builder {
        // When there is no account, both headers are sent with the literal text "null".
        addHeader("Account", SmCache.accountInfo?.run { "$member-$site" } ?: "null")
        addHeader("SId", SmCache.accountInfo?.sid ?: "null")
        return this
    }

    @Throws(IOException::class)
    fun execute(request: Request): Response {
        return client.newCall(request).execute()
    }

    /**
     * Checks both the queued and the running calls, so a matching call is cancelled whether or not
     * it has started.
     */
    fun cancelCallWithTag(tag: String) {
        client.dispatcher.queuedCalls().forEach {
            if (tag == it.request().tag()) {
                it.cancel()
            }
        }
        client.dispatcher.runningCalls().forEach {
            if (tag == it.request().tag()) {
                it.cancel()
            }
        }
    }

    /**
     * If formatting fails, the error is logged and the URL is returned without the st parameter.
     */
    private fun url(url: String): String {
        return runCatching {
            val formatTime = sdf.format(System.currentTimeMillis())
                    ?: throw Exception("format fail")
            StringBuffer(url).append("?st=").append(formatTime).toString()
        }.onFailure {
            SmApp.logger.error("", it)
        }.getOrDefault(url)
    }

    /**
     * A stored host takes priority. Otherwise the first appAPI entry is saved, a speed test is
     * started, and an empty string is returned when no hosts are known.
     */
    private fun getApiHost(): String {
        val hosts = SmCache.smHosts()
        var spString = SMKey.ApiUrl.spString
        if (spString.isEmpty()) {
            if (hosts.appAPI.isEmpty()) {
                SmApp.logger.error("appApi host is empty!")
                spString = ""
            } else {
                spString = hosts.appAPI.first().url
                SMKey.ApiUrl.put2Sp(spString)
                SmApi.speedTest()
            }
        }
        return spString
    }
}
