/*
 * Picks the fastest mirror for a service by downloading a test image from every candidate origin
 * in parallel and reporting the first complete download. SpeedHelper builds a request from a
 * cached or bundled origin list, drops recently banned hosts, and hands the rest to a
 * SpeedTaskExecutor. The executor's promise handlers all feed one synchronized callback, which
 * forwards success, failure or finish to a listener and may save the winner to shared preferences.
 * Bans are host-to-timestamp maps kept in an internal file. Third-party game URLs are tested
 * through their check list and mapped back to redirect URLs.
 */
package net.ku.ku.util.speed

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.gson.Gson
import java.io.File
import java.lang.reflect.Type
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import net.ku.ku.AppApplication
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetForwardGameUrlResp
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.KGsonUtil
import net.ku.ku.util.MxIOKt
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.Report
import net.ku.ku.util.fortify.Fortify
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.value.Config
import net.ku.ku.value.Constant
import net.ku.ku.value.FileName
import net.ku.ku.value.Key
import net.ku.ku.value.StatusCode
import okhttp3.Call
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.ResponseBody
import okio.buffer
import okio.sink
import org.jdeferred2.DeferredManager
import org.jdeferred2.Promise
import org.jdeferred2.impl.DefaultDeferredManager

/**
 * Error code marking system maintenance; the maintenance listener checks for the same value.
 */
private const val MAINTAIN_CODE = 4014

class SpeedHelper internal constructor(private val context: Context) {
    /**
     * Callback shapes for speed tests; Simple and ForMaintain are adapted to Full before a test
     * runs.
     */
    interface SpeedTestListener {
        interface Simple {
            fun onResponse(resp: SpeedTask.Resp?)
        }

        interface Full {
            fun onResponse(hash: Int, resp: SpeedTask.Resp)

            fun onFailure(hash: Int, resp: SpeedTask.Resp?, e: SpeedTaskException)

            fun onFinish() {}
        }

        interface ForMaintain {
            fun onResponse(maintainMessage: String? = null)

            fun onFinish() {}
        }
    }

    /**
     * Runs one speed test over a fixed set of origins; its counters and listener are never reset,
     * so each instance serves a single call.
     */
    private class SpeedTaskExecutor(
        private val context: Context,
        private val mDeferredManager: DeferredManager,
        private val mOkHttpClient: OkHttpClient,
        private val mHandler: Handler,
        private val category: String,
        private val origin: Array<SpeedTask.Resp>,
        private val path: String,
        private val update: Boolean
    ) {
        /**
         * Tag that ties together the log lines and callbacks of one run.
         */
        private val hash: Int = hashCode()
        /**
         * back counts returned requests of either outcome, done counts successes and numbers each
         * success's order, fail counts failures.
         */
        private var back = AtomicInteger(0)
        private val done = AtomicInteger(0)
        private val fail = AtomicInteger(0)

        /**
         * Listener of the current run; once it is cleared, callback ignores every later event.
         */
        private var stl: SpeedTestListener.Full? = null
        /**
         * In start-page mode the listener survives a success, so maintenance failures and the
         * finish event can still reach it.
         */
        private var isStartPage = false
        /**
         * First maintenance message parsed from a non-200 body; in start-page mode it is reported
         * instead of a generic failure.
         */
        private var maintainMessage: String? = null
        /**
         * Set when any mirror answers 429; this turns the timeout and all-fail codes into 429.
         */
        private var has429Error = false

        private val mGson: Gson = KGsonUtil.customGson

        /**
         * Status values accepted by callback.
         */
        private val speedTestStatusSuccess = 1
        private val speedTestStatusFailure = 2
        private val speedTestStatusFinish = 3

        /**
         * Saves the winner under the task key and in MxOkHttp's host cache. This happens only when
         * the task asks for updates and both strings are non-empty.
         */
        private fun updateOriginCache(key: String, url: String) {
            if (update && key.isNotEmpty() && url.isNotEmpty()) {
                MxOkHttp.putCacheHostIp(url)
                MxSharedPreferences.putSpString(context, key, url)
            }
        }

        /**
         * With b true, logs the origin list at the start; otherwise logs each origin's outcome.
         * Failed origins show connectivity and error, the others order and period.
         */
        private fun print(b: Boolean) {
            val list = arrayListOf<String>()
            if (b) {
                origin.forEach { list.add("URL:" + it.URL) }
                Constant.LOGGER.info("[{}]SpeedHelper start category:{} path:{} origin:{}", hash, category, path, list.toTypedArray())
            } else {
                origin.forEach { list.add(
                    if (it.status == "fail") {
                        "URL:" + it.URL + " status:" + it.status + " order:" + it.order + " net:" + it.net + " t:" + it.t
                    } else {
                        "URL:" + it.URL + " status:" + it.status + " order:" + it.order + " period:" + it.period
                    })
                }
                Constant.LOGGER.info("[{}]SpeedHelper finish category:{} origin:{}", hash, category, list.toTypedArray())
            }
        }

        /**
         * Plain GET that carries the app user agent.
         */
        private fun getCall(url: String): Call {
            val request = Request.Builder()
                .addHeader(Key.UserAgent.toString(), AppApplication.USERAGENT)
                .url(url)
                .get()
                .build()
            return mOkHttpClient.newCall(request)
        }

        /**
         * Starts the run. With no origins it fails at once with code 101 and a null response. A
         * single origin outside MemberApi wins without a network test, synchronously on the
         * caller's thread. Otherwise every origin is fetched in parallel under a 10 s watchdog.
         */
        fun call(l: SpeedTestListener.Full, isFromStart: Boolean = false) {
            val isMemberApi = category == "MemberApi"

            stl = l
            isStartPage = isFromStart
            if (origin.isEmpty()) {
                l?.onFailure(hash, null, SpeedTaskException("all", 101, "urls is empty"))
            } else if (origin.size == 1 && !isMemberApi) {
                l?.apply {
                    origin[0].status = "single"
                    origin[0].order = 1
                    updateOriginCache(origin[0].k, origin[0].URL)
                    onResponse(hash, origin[0])
                    stl = null
                }
            } else {
                print(true)
                // Watchdog: if no success, failure or finish callback has cleared the listener within 10
                // s, report failure 102, or 429 if any mirror answered 429. A later callback is
                // dropped because stl is already null.
                mHandler.postDelayed({
                    callback(
                        speedTestStatusFailure,
                        origin.random(),
                        SpeedTaskException("all", if(has429Error) 429 else 102, "STE all urls timeout")
                    )
                }, 10000)

                // Only the first success (order 1) is reported; later successes just fill in their
                // Resp for the final log.
                for (resp in origin) {
                    call(resp)
                        .done { response: SpeedTask.Resp? ->
                            if (resp.order == 1) {
                                callback(speedTestStatusSuccess, resp, null)
                            }
                        }
                        .fail { e: Throwable? ->
                            if (maintainMessage != null && isStartPage) {
                                // A parsed maintenance message is reported with code 4014 on the
                                // next failure, then cleared so it is sent only once.
                                callback(speedTestStatusFailure, origin.random(), SpeedTaskException("all", MAINTAIN_CODE, maintainMessage ?: "STE all urls fail"))
                                maintainMessage = null
                            } else {
                                // Once every origin has failed, this reports the all-fail case:
                                // 429 if any mirror answered 429, else 103.
                                if (fail.get() == origin.size) {
                                    callback(speedTestStatusFailure, origin.random(), SpeedTaskException("all", if(has429Error) 429 else 103, "STE all urls fail"))
                                }
                            }
                        }
                        .always { status: Promise.State?, resolved: SpeedTask.Resp?, rejected: Throwable? ->
                            if (fail.get() + done.get() == origin.size) {
                                // Finish is sent only in start-page mode, after every request has
                                // succeeded or failed, and it clears the listener.
                                if (isStartPage) {
                                    callback(speedTestStatusFinish, origin.random(), null)
                                }
                            }
                        }
                }
            }
        }

        /**
         * Single gate for results, serialized by the lock and dropped once stl is null. Outside
         * start-page mode the first delivered event ends the run; in start-page mode only finish
         * or a 4014 failure does. Example, start page with three origins: the fastest success
         * sends onResponse, then onFinish follows once the other two return.
         */
        @Synchronized
        private fun callback(status: Int, resp: SpeedTask.Resp?, e: SpeedTaskException?) {
            if (stl == null) return

            when (status) {
                speedTestStatusSuccess -> {
                    updateOriginCache(resp!!.k, resp.URL)
                    stl!!.onResponse(hash, resp)
                }

                speedTestStatusFailure -> {
                    // A failure hands back a randomly picked origin marked random, as a fallback
                    // for the caller.
                    resp!!.status = "random"
                    if (e != null) {
                        stl!!.onFailure(hash, resp, e)
                    }
                }

                speedTestStatusFinish -> {
                    stl!!.onFinish()
                    stl = null
                }

                else -> {}
            }

            if (!isStartPage) {
                stl = null
            } else if (e != null && e.code == MAINTAIN_CODE) {
                stl = null
            }
        }

        /**
         * Fetches one origin's test file on a DeferredManager worker; the random query value makes
         * every request distinct. Success needs code 200, an image Content-Type, a body and at
         * least 50000 bytes. Each other outcome throws a SpeedTaskException coded 201 to 204.
         */
        private fun call(resp: SpeedTask.Resp): Promise<SpeedTask.Resp?, Throwable?, Void?> {
            return mDeferredManager.`when`(Callable {
                val url = resp.URL + path + "?s=" + Math.random()
                try {
                    val response: Response = getCall(url).execute()
                    val code = response.code
                    val mime: String? = response.header("Content-Type")
                    val body: ResponseBody? = response.body

                    if (code == 429) {
                        has429Error = true
                    }
                    if (code != 200) {
                        // A non-200 body may hold an ErrorResp; the first one whose code maps to
                        // SC4014 supplies the maintenance message.
                        body?.string()?.let {
                            val result = getResp(it)
                            if (result != null) {
                                if (StatusCode.getEnum(result.Error.code) == StatusCode.SC4014 && maintainMessage == null) {
                                    maintainMessage = result.error.message
                                }
                            }
                        }
                        throw SpeedTaskException(resp.URL, 201, "STE code:$code")
                    } else if (mime == null || !mime.contains("image")) {
                        throw SpeedTaskException(resp.URL, 202, "STE mime:$mime")
                    } else if (body == null) {
                        throw SpeedTaskException(resp.URL, 203, "STE body:null")
                    } else {
                        // Download the test file; a too small body counts as a failure
                        val file = File.createTempFile("image", ".tmp")
                        val sourceBuffer = file.sink().buffer()
                        val n = sourceBuffer.writeAll(body.source())
                        sourceBuffer.close()
                        if (n < 50000) {
                            throw SpeedTaskException(resp.URL, 204, "STE number$n")
                        }
                        // Order follows completion: the first finished download gets 1 and status
                        // fastest. period runs from request sent to response headers received, in
                        // ms, so it excludes the body download.
                        resp.order = done.incrementAndGet()
                        resp.period = response.receivedResponseAtMillis - response.sentRequestAtMillis
                        resp.status = if (resp.order == 1) "fastest" else "done"
                        return@Callable resp
                    }
                } catch (t: Throwable) {
                    Constant.LOGGER.error("SpeedHelper url:{} t:{}", url, t.message)
                    // Bookkeeping runs before the promise is rejected, so the fail and always
                    // handlers see the updated count; rethrowing is what rejects the promise.
                    fail.incrementAndGet()
                    resp.net = Config.isConnected()
                    resp.status = "fail"
                    resp.t = t
                    throw t
                } finally {
                    // Runs on both outcomes, so the summary is logged once, when the last request
                    // returns.
                    if (back.incrementAndGet() == origin.size) {
                        print(false)
                    }
                }
            })
        }

        /**
         * Returns null when the body cannot be parsed as an ErrorResp.
         */
        private fun getResp(json: String): ErrorResp? {
            var resp: ErrorResp? = null

            try {
                resp = mGson.fromJson(json, ErrorResp::class.java)
            } catch (_: Exception) { }

            return resp
        }
    }

    companion object {
        /**
         * Reflects the last delivered event of web-domain-keyed tests: true after a failure, false
         * after a success.
         */
        val isMemberApiAllFailure: AtomicBoolean = AtomicBoolean(false)

        fun getInstance(context: Context): SpeedHelper {
            val instance by lazy(SpeedHelperCompanionGetInstanceInstanceClosure2(context))
            return instance
        }
    }

    private val mGson: Gson = KGsonUtil.customGson
    private val mOkHttpClient: OkHttpClient by lazy(SpeedHelperMOkHttpClientClosure2)
    private val mDeferredManager: DeferredManager = DefaultDeferredManager(JobManager.getService())
    private val mKURs: KURs by lazy { KURs.getInstance(context) }

    /**
     * Main-thread handler; it runs the executor watchdog and delivers wrapped listener calls on
     * the UI thread.
     */
    internal val mHandler: Handler = Handler(Looper.getMainLooper())

    /**
     * Redirect URL chosen by the latest convertURL call.
     */
    var thirdPartyUrl = ""

    inline fun <reified T> genericType(): Type = SpeedHelperGenericTypeClosure().type

    /**
     * Each task getter re-reads its origin list on every access. Api, BackApi and MemberApi save
     * the winner under their key; DownApi has no key, so it neither saves a winner nor can ban
     * one.
     */
    val taskForKuKuApi: SpeedTask.Req get() {
        val origin = getOrigin(FileName.ApiCdnList.toString())
        // The PathSwitch preference selects which test-file path the api mirrors are probed with.
        val path = if(MxSharedPreferences.getSpBoolean(context, "PathSwitch")) "/s/100kb" else "/100kb.jpg"

        return SpeedTask.Req("KuApi", origin, path).also {
            it.k = Key.Api.toString()
            it.update = true
        }
    }

    val taskForKuBackApi: SpeedTask.Req get() {
        val origin = getOrigin(FileName.CsCdnList.toString())

        return SpeedTask.Req("BackApi", origin, "/SpeedTest.ashx").also {
            it.k = Key.CsApi.toString()
            it.update = true
        }
    }

    val taskForKuDownApi: SpeedTask.Req get() {
        val origin = getOrigin(FileName.PatchCdnList.toString())

        return SpeedTask.Req("DownApi", origin, "/SpeedTest.ashx")
    }

    val taskForKuMemberApi: SpeedTask.Req get() {
        val origin = getOrigin(FileName.WebCdnList.toString())

        return SpeedTask.Req("MemberApi", origin, "/s/100kb").also {
            it.k = Key.WebDomain.toString()
            it.update = true
        }
    }

    /**
     * Returns the keys of the origin map in the internal file, ignoring its values; it falls back
     * to the bundled asset of the same name when the file gives nothing. If both are empty or
     * anything throws, the error is logged and reported and an empty array is returned, which
     * makes the run fail with 101.
     */
    @Synchronized
    private fun getOrigin(fileName: String): Array<String> {
        try {
            val type = SpeedHelperGetOriginInlinedGenericTypeClosure().type

            var cache: Map<String, Any>? = mGson.fromJson(Fortify.validJson(MxIOKt.readInternalFileBySafe(fileName)), type)

            cache = if (cache.isNullOrEmpty()) null else cache

            if (cache == null) {
                cache = mGson.fromJson<Map<String, Any>>(Fortify.validJson(MxIOKt.readAssets(fileName)), type)
                cache = if (cache.isNullOrEmpty()) null else cache

                if (cache == null) {
                    throw RuntimeException("cache is null")
                }
            }

            val list: MutableList<String> = arrayListOf()
            cache.entries.forEach { list.add(it.key) }

            return list.toTypedArray()
        } catch (t: Throwable) {
            Constant.LOGGER.error("SpeedHelper t:{}", t.message)
            Report.addApiFailureLog("SpeedHelper fileName:$fileName", t)
        }

        return arrayOf()
    }

    /**
     * Reads (p 4) or writes (p 2) the host-to-timestamp ban map; other p values do nothing.
     * Writing returns an empty map. Any error blanks the file, so a corrupt ban list resets to no
     * bans and the read yields an empty map.
     */
    @Synchronized
    private fun rwBanCache(p: Int, ban: Map<String, Long>?): MutableMap<String, Long> {
        if(p == 2) {
            try {
                ban?.let {
                    val fileName = FileName.OriginBan.toString()
                    val json = mGson.toJson(it)

                    MxIOKt.writeInternalFileBySafe(fileName, json)
                }
                return mutableMapOf()
            } catch (t: Throwable) {
                Constant.LOGGER.error("SpeedHelper rwCache t:{}", t.message)
                try {
                    MxIOKt.writeInternalFileBySafe(FileName.OriginBan.toString(), "")
                } catch (t: Throwable) {
                    Constant.LOGGER.error("SpeedHelper dCache t:{}", t.message)
                }
            }
        }else if(p == 4) {
            try {
                val json = MxIOKt.readInternalFileBySafe(FileName.OriginBan.toString())
                if (json.isNotEmpty()) {
                    val type = SpeedHelperRwBanCacheInlinedGenericTypeClosure().type
                    return mGson.fromJson(Fortify.validJson(json), type)
                }
            } catch (t: Throwable) {
                Constant.LOGGER.error("SpeedHelper rwCache t:{}", t.message)
                try {
                    MxIOKt.writeInternalFileBySafe(FileName.OriginBan.toString(), "")
                } catch (t: Throwable) {
                    Constant.LOGGER.error("SpeedHelper dCache t:{}", t.message)
                }
            }
        }

        return mutableMapOf()
    }

    private fun writeBanCache(ban: Map<String, Long>) {
        rwBanCache(2, ban)
    }

    private fun readBanCache(): MutableMap<String, Long> {
        return rwBanCache(4, null)
    }

    /**
     * Records the current time for the origin's host only, so every port and path on that host is
     * banned together. Malformed URLs are logged and ignored.
     */
    fun banOrigin(origin: String) {
        if (origin.isEmpty()) return

        val map = readBanCache()
        try {
            val url = URL(origin)
            map[url.host] = System.currentTimeMillis()
            writeBanCache(map)
        } catch (t: Throwable) {
            Constant.LOGGER.error("SpeedHelper t:{}", t.message)
        }
    }

    /**
     * Bans whatever origin is saved under key, which is the last winner stored by
     * updateOriginCache.
     */
    fun banOriginByKey(key: String) {
        if (key.isEmpty()) return
        banOrigin(MxSharedPreferences.getSpString(context, key))
    }

    /**
     * A ban lasts 360000 ms (6 minutes) from its timestamp. Example: banned at T, a check at
     * T+300000 gives true and one at T+360000 gives false; a timestamp later than now gives false.
     */
    private fun checkOriginBan(origin: String): Boolean {
        try {
            readBanCache()[URL(origin).host]?.let {
                val now = System.currentTimeMillis()
                return now >= it && (now - it) < 360_000L
            }
        } catch (t: Throwable) {
            Report.addApiFailureLog("SpeedHelper url:$origin", t)
            Constant.LOGGER.error("SpeedHelper url:{} t:{}", origin, t.message)
        }

        return false
    }

    /**
     * Drops banned origins; if every origin is banned, or a check throws, the full list is
     * returned so the test still has candidates.
     */
    private fun filterOriginBan(origin: Array<String>, filter: Boolean = true): Array<String> {
        if (!filter) return origin

        try {
            val list: MutableList<String> = arrayListOf()
            for (url in origin) {
                if (!checkOriginBan(url)) {
                    list.add(url)
                }
            }
            if (list.isNotEmpty()) {
                return list.toTypedArray()
            }
        } catch (t: Throwable) {
            Constant.LOGGER.error("SpeedHelper t:{}", t.message)
        }

        return origin
    }

    /**
     * With ban set, the saved winner is banned first, so the filter leaves it out of this run.
     * Results reach l through the wrapper that posts to the main thread.
     */
    @Synchronized
    fun speedTest(task: SpeedTask.Req, l: SpeedTestListener.Full, isFromStart: Boolean = false) {
        if (task.ban && task.k.isNotEmpty()) {
            banOriginByKey(task.k)
        }

        val list: MutableList<SpeedTask.Resp> = arrayListOf()
        for (url in filterOriginBan(task.origin, task.filter)) {
            list.add(SpeedTask.Resp(url).also { it.k = task.k })
        }

        SpeedTaskExecutor(
            context,
            mDeferredManager,
            mOkHttpClient,
            mHandler,
            task.category,
            list.toTypedArray(),
            task.path,
            task.update
        ).call(SpeedHelperSpeedTestClosure2(task, this, l), isFromStart)
    }

    /**
     * Fire-and-forget test; only its side effects count: saving the winner and the optional ban.
     */
    fun speedTest(task: SpeedTask.Req) {
        speedTest(task, SpeedHelperSpeedTestClosure3())
    }

    fun speedTest(task: SpeedTask.Req, l: SpeedTestListener.Simple) {
        speedTest(task, SpeedHelperSpeedTestClosure4(l))
    }

    /**
     * Start-page mode: the listener gets the maintenance message for code 4014, plus a finish
     * event.
     */
    fun speedTestForMaintain(task: SpeedTask.Req, l: SpeedTestListener.ForMaintain) {
        speedTest(task, SpeedHelperSpeedTestForMaintainClosure(l), true)
    }

    /**
     * Step 0 (no redirect URLs, or the task cannot be read) fails with 301. Step 1 returns a
     * random non-banned redirect URL without testing. Step 2 runs when checking is on and the
     * check list pairs one to one with the redirect URLs: it tests the check list and maps the
     * results back. Steps 0 and 1 call l directly on the caller's thread.
     */
    @Synchronized
    fun speedTestForThirdParty(category: String, task: GetForwardGameUrlResp, l: SpeedTestListener.Full) {
        // If reading the task throws, step stays 0 and the result is the data-error failure.
        var step = 0
        try {
            step = if (task.redirectUrls.isNotEmpty()) {
                if (task.isCheckingSpeed && task.redirectUrls.size == task.checkList.size) {
                    2
                } else {
                    1
                }
            } else {
                0
            }
        } catch (t: Throwable) {
            Constant.LOGGER.error("SpeedHelper t:{}", t.message)
        }

        when (step) {
            0 -> {
                val resp = SpeedTask.Resp("")
                val hash = resp.hashCode()
                val e = SpeedTaskException("all", 301, "STE e:dataError")
                l.onFailure(hash, resp, e)
                Constant.LOGGER.info("[{}]SpeedHelper onFailure resp:{} e:{}", hash, resp.URL, e.message)
            }
            1 -> {
                val resp = SpeedTask.Resp(filterOriginBan(task.redirectUrls).random()).also {
                    // Status is single for exactly one redirect URL, else random; the hash is 0
                    // because no executor ran.
                    it.status = if (task.redirectUrls.size == 1) "single" else "random"
                }
                l.onResponse(0, resp)
                Constant.LOGGER.info("[{}]SpeedHelper onResponse resp:{} status:{}", 0, resp.URL, resp.status)
            }
            2 -> {
                // With an empty path the check URLs are fetched as given; the request has no key,
                // so nothing is saved or banned.
                speedTest(SpeedTask.Req(category, task.checkList, ""), SpeedHelperSpeedTestForThirdPartyClosure(l, this, task), false)
            }
        }
    }

    /**
     * Maps a tested check URL to the redirect URL with the same host and port; the last match
     * wins. URL.port is -1 when no port is written, so both sides must agree on writing it. A
     * data-class copy() carries only URL, so order, period and status go back to their defaults.
     * With no match or a parse error, the redirect at the check URL's index is used, or the first
     * one if the URL is not found; for example, check-list index 2 maps to redirectUrls[2].
     */
    internal fun convertURL(task: GetForwardGameUrlResp, resp: SpeedTask.Resp): SpeedTask.Resp {
        return resp.copy().apply {
            try {
                val url = URL(URL)
                val host = url.host + ":" + url.port

                var found = false

                task.redirectUrls.forEach {
                    val u = URL(it)
                    val h = u.host + ":" + u.port
                    if (host == h) {
                        URL = it
                        found = true
                    }
                }

                if(!found) {
                    throw SpeedTaskException("all", 302, "STE convert is empty")
                }
            } catch (t: Throwable) {
                Constant.LOGGER.error("SpeedHelper t:{}", t.message)

                val index = task.checkList.indexOf(URL)
                URL = if (index == -1) task.redirectUrls[0] else task.redirectUrls[index]
            }

            // The last converted URL is kept in thirdPartyUrl as a side effect.
            thirdPartyUrl = URL
        }
    }
}
