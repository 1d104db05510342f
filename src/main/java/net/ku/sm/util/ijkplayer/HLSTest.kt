/*
 * Races a set of HLS stream URLs and reports the pair whose first media segment downloads fastest.
 * speedTest starts one coroutine per URL; each resolves its playlist through parseM3u8 and
 * parseKey to a list of segment links, then downloadTs pulls the first segment. The first to pass
 * 100 KB claims a shared AtomicInteger. Every HTTP call goes through fetchBody or downloadTsBody
 * with one random tag per run, so cancelCallWithTag can cut the whole race off once a winner
 * exists. getUrlContent adds retries on top of fetch, and mergeUrl resolves relative playlist and
 * segment paths.
 */
package net.ku.sm.util.ijkplayer

import android.net.Uri
import java.io.StringReader
import java.util.HashMap
import java.util.Random
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import java.util.regex.Pattern
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.cancelAndJoin
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeout
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.jobScheduler.onCompletion
import net.ku.ku.module.common.jobScheduler.onFailure
import net.ku.ku.module.common.jobScheduler.onSuccess
import net.ku.sm.data.SmCache
import net.ku.sm.util.okhttp.MxOkHttp
import net.ku.sm.util.okhttp.cancelCallWithTag
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class HLSTest {

    internal val logger: Logger = LoggerFactory.getLogger(this::class.java)
    /**
     * Extra attempts after the first fetch returns null, so getUrlContent tries at most three
     * times in all.
     */
    private val retryCount: Int = 2
    /**
     * Limit in milliseconds wrapped around each OkHttp call in fetchBody and downloadTsBody.
     */
    internal val requestTimeoutMillisecond: Long = 3000
    internal val timeoutMillisecond: Long = 5000

    /**
     * Headers copied onto every request built here; the init block puts the User-Agent from
     * SmCache in it.
     */
    internal val requestHeaderMap: MutableMap<String, String> = HashMap()
    /**
     * Serves both new calls and cancelCallWithTag, so cancelling by tag only reaches calls made on
     * the same instance; replacing it during a run would leave earlier calls out of reach.
     */
    var client: OkHttpClient = MxOkHttp.client

    init {
        requestHeaderMap["User-Agent"] = SmCache.userAgent()
    }

    /**
     * Returns the pair at the winning index, or null when the wait ends with a negative first. The
     * tag is a random number string attached to every request of this run, so cancelCallWithTag
     * stops just these calls.
     */
    fun speedTest(urls: List<Pair<Int, Uri>>): PromiseD<Result<Pair<Int, Uri>?>> {
        val tag = Random().nextDouble().toString()
        return PromiseD.of {
            logger.warn("($tag) urls:" + urls.size)
            val first = AtomicInteger(-1)
            val jobList = Array<Deferred<*>?>(urls.size) { null }
            for (i in urls.indices) {
                jobList[i] = async { speedTestItem(tag, urls[i], i, first) }
            }
            var error: Throwable? = null
            // Runs alongside the polling loop with the same counter and is cancelled once the loop
            // ends, so it does not outlive the result.
            val ctr = async(block = HLSTestSpeedTestTimeoutCheckClosure1x1(this@HLSTest, first))
            try {
                // Polls every 100 ms until some coroutine moves first away from -1; ensureActive
                // lets outer cancellation break the loop and land in the catch below.
                while (first.get() == -1) {
                    ensureActive()
                    delay(100)
                }
                logger.warn("($tag)delay:$timeoutMillisecond first.get():" + first.get())
                ctr.cancelAndJoin()
            } catch (t: Throwable) {
                error = t
            }
            // the remaining requests are only cancelled when waiting finished without error
            if (error == null) {
                try {
                    // Cancels the per-URL jobs still running and aborts their OkHttp calls, since
                    // only the winner matters; the message names the winning URL or the raw code.
                    coroutineContext.cancelChildren(CancellationException("1st:${if (first.get() >= 0) urls[first.get()] else first.get()} is set."))
                    client.cancelCallWithTag(tag)
                } catch (t: Throwable) {
                    error = t
                }
            }
            if (error != null) {
                logger.warn(error.message.toString(), error)
                client.cancelCallWithTag(tag)
            }
            if (first.get() < 0) {
                logger.warn("($tag)全線測速失敗! code:" + first.get())
            } else {
                logger.warn("($tag)測速 done:" + urls[first.get()])
            }
            // Any value of first below zero, not only -1, yields null.
            if (first.get() >= 0) urls[first.get()] else null
        }.onFailure { t ->
            logger.warn("($tag)onFailure:" + t.message, t)
        }.onCompletion {
            logger.info("($tag)onCompletion")
        }.onSuccess {
            //最快的
            logger.info("($tag)onSuccess")
        }
    }

    //m3u8 key
    internal suspend fun parseM3u8(tag: String, url: String): Pair<String?, List<String>> {
        // Result is the key text or null, plus the segment links; any failure along the way,
        // including retries running out, is logged and turned into null with an empty list.
        var keyUrl = ""
        var tsContent: String? = null
        return try {
            var url1 = url
            var isKey = false
            var content = getUrlContent(tag, url1, false)
            if (!content.contains("#EXTM3U")) {
                throw RuntimeException("Not m3u8 link!($url1)")
            }
            // A line naming a .m3u8 marks a master playlist: the first such variant is resolved
            // against the current URL's directory and fetched in place of the master, so only one
            // level of nesting is followed here.
            StringReader(content).use { reader ->
                reader.readLines().filter {
                    it.contains(".m3u8")
                }.firstOrNull()?.also {
                    if (isUrl(it)) {
                        url1 = it
                    } else {
                        val index = url1.lastIndexOf("/") + 1
                        val host = url1.substring(0, index)
                        url1 = mergeUrl(host, it)
                    }
                    content = getUrlContent(tag, url1, false)
                }
            }
            // On the resolved playlist, a key or #EXTINF line means it already lists segments, so
            // its own URL and text are kept; a further .m3u8 line instead points keyUrl at that
            // nested playlist, which parseKey then fetches.
            for (line in content.split("\\n".toRegex())) {
                if (line.contains("#EXT-X-KEY")) {
                    keyUrl = url1
                    isKey = true
                    break
                } else if (line.contains("#EXTINF")) {
                    keyUrl = url1
                    isKey = true
                    break
                } else if (line.contains(".m3u8")) {
                    logger.warn("contains m3u8")
                    var temp: String
                    val index = url1.lastIndexOf("/") + 1
                    val pre = url1.substring(0, index)
                    if (line.startsWith("/")) {
                        temp = line.replaceFirst(Regex("/"), "")
                    } else {
                        temp = line
                    }
                    keyUrl = mergeUrl(pre, temp)
                    break
                }
            }
            logger.debug("keyUrl:$keyUrl")
            if (keyUrl.isEmpty()) {
                throw RuntimeException("Can't find key link!")
            }
            // Handing the text on saves parseKey a second download of the same playlist.
            if (isKey) {
                tsContent = content
            }
            parseKey(tag, keyUrl, tsContent)
        } catch (t: Throwable) {
            logger.warn("(" + tag + ")" + url + " <- " + t.message)
            Pair(null, emptyList())
        }
    }

    private suspend fun parseKey(tag: String, url: String, tsContent: String?): Pair<String?, List<String>> {
        // A null or empty tsContent means url is fetched now.
        val content = if (tsContent.isNullOrEmpty()) {
            getUrlContent(tag, url, false)
        } else {
            tsContent
        }
        if (!content.contains("#EXTM3U")) {
            throw RuntimeException("Not m3u8 link!")
        }
        var keyUrl = ""
        var iv: String
        var m3u8Method: String
        val lines = content.split("\\n".toRegex())
        // Each EXT-X-KEY line is split on commas and its URI value kept in keyUrl; with several
        // key lines the last URI wins.
        for (line in lines) {
            if (line.contains("EXT-X-KEY")) {
                val parts = line.split(",".toRegex())
                for (part in parts) {
                    if (part.contains("METHOD")) {
                        m3u8Method = part.split("=".toRegex(), 2)[1]
                    } else if (part.contains("URI")) {
                        keyUrl = part.split("=".toRegex(), 2)[1]
                    } else if (part.contains("IV")) {
                        iv = part.split("=".toRegex(), 2)[1]
                    }
                }
            }
        }

        val headUrl = url.substring(0, url.lastIndexOf("/") + 1)
        val tsLinks: MutableList<String> = ArrayList()
        var i = 0
        // At each #EXTINF line, i walks forward over lines starting with # to the segment path;
        // then i returns to next and the trailing i++ resumes the scan two lines below the
        // #EXTINF.
        while (i < lines.size) {
            if (lines[i].contains("#EXTINF")) {
                val next = i + 1
                // skip the tag lines up to the segment link
                while (lines[i].startsWith("#")) {
                    i++
                }
                var tsLink = lines[i]
                if (!isUrl(tsLink)) {
                    tsLink = mergeUrl(headUrl, tsLink)
                }
                tsLinks.add(tsLink)
                i = next
            }
            i++
        }
        // With no key line the key slot is null and the links are returned as collected.
        if (keyUrl.isEmpty()) {
            return Pair(null, tsLinks)
        }
        keyUrl = keyUrl.replace("\"", "")
        if (!isUrl(keyUrl)) {
            keyUrl = mergeUrl(headUrl, keyUrl)
        }
        // The key is fetched as text with all whitespace removed, so a trailing newline in the
        // response does not end up in the key.
        val key = getUrlContent(tag, keyUrl, true).replace("\\s+".toRegex(), "")
        return Pair(key, tsLinks)
    }

    // drops the first leading directory part of parm that pre already ends with
    private fun mergeUrl(pre: String, parm: String): String {
        var tempParm = parm
        if (tempParm.startsWith("/")) {
            tempParm = tempParm.replaceFirst(Regex("/"), "")
        }
        var index = 0
        while (true) {
            val cur = tempParm.indexOf("/", index)
            if (cur == -1) {
                break
            }
            val str = tempParm.substring(0, cur + 1)
            index = cur + 1
            if (pre.endsWith(str)) {
                tempParm = tempParm.replaceFirst(Regex(str), "")
                break
            }
        }
        return pre + tempParm
    }

    internal suspend fun getUrlContent(tag: String, url: String, isKey: Boolean): String {
        return coroutineScope {
            // Trace: three fetches returning null push retryNum to 1, 2 and 3, which exceeds
            // retryCount and throws Retry(2) timeout!. An exception thrown by fetch is not retried
            // but propagates.
            var retryNum = 0
            var response = fetch(tag, url)
            while (response == null) {
                ++retryNum
                if (retryNum > retryCount) {
                    throw RuntimeException("Retry(${if (retryNum > retryCount) retryCount else retryNum}) timeout!")
                }
                logger.debug("Retry($retryNum) fetch $url")
                response = fetch(tag, url)
            }
            logger.debug("fetch($retryNum) $url -> \n$response")
            response
        }
    }

    /**
     * coroutineScope supplies the CoroutineScope receiver that fetchBody and downloadTsBody need
     * for ensureActive and isActive.
     */
    private suspend fun fetch(tag: String, url: String): String? =
        coroutineScope { fetchBody(tag, url) }

    internal suspend fun downloadTs(tag: String, url: String): Boolean =
        coroutineScope { downloadTsBody(tag, url) }

    /**
     * Control and space characters at both ends are trimmed first; only http or https with
     * something after :// counts, so relative paths go to mergeUrl.
     */
    private fun isUrl(str: String): Boolean {
        if (str.isEmpty()) {
            return false
        }
        return Pattern.matches("^(http|https)://.+", str.trim { it <= ' ' })
    }

    /**
     * True only once more than 100 KB of the body has been read; a body that ends earlier, a
     * missing response or any exception gives false.
     */
    private suspend fun CoroutineScope.downloadTsBody(tag: String, url: String): Boolean {
        var response: Response? = null

        try {
            val request = Request
                .Builder()
                .tag(tag)
                .url(url)
                .get()

            requestHeaderMap.forEach {
                request.addHeader(it.key, it.value)
            }

            withTimeout(requestTimeoutMillisecond) {
                response = client.newCall(request.build()).execute()
            }

            response?.use {
                it.body?.use {
                    val buf = ByteArray(4 * 1024)

                    var totalBytes = 0
                    it.byteStream().use { input ->
                        while (true) {
                            val len = input.read(buf)
                            if (len == -1) {
                                break
                            }
                            // 檢查協程是否被取消
                            ensureActive()

                            totalBytes += len

                            // 下載超過 100kb 即視為成功
                            val kb = 100
                            // The threshold is 102400 bytes, so with full 4096-byte reads the 26th
                            // chunk (106496 bytes) triggers the success return.
                            if (totalBytes > kb * 1024) {
                                logger.debug("download ts total:${totalBytes}(${totalBytes / 1024}kb) > $url")
                                return true
                            }
                        }
                    }
                }
            }
        } catch (e: Throwable) {
            logger.warn("(isActive:${isActive})$url <- ${e.message}")
            return false
        } finally {
            // Closes the response on every exit, including the early true return from inside the
            // read loop.
            response?.close()
        }

        return false
    }

    private suspend fun CoroutineScope.fetchBody(tag: String, url: String): String? {
        var response: Response? = null

        try {
            // Checks cancellation before building a request, so a cancelled race starts no new
            // calls.
            ensureActive()

            val request = Request
                .Builder()
                .tag(tag)
                .url(url)
                .get()

            requestHeaderMap.forEach {
                request.addHeader(it.key, it.value)
            }

            withTimeout(requestTimeoutMillisecond) {
                response = client.newCall(request.build()).execute()
            }

            response?.use {
                // A non-200 status becomes an exception that the catch below logs, ending in a
                // null return and so a retry in getUrlContent.
                if (it.code != 200) {
                    throw RuntimeException(it.code.toString())
                }

                ensureActive()

                return it.body?.string()
            }

        } catch (e: Throwable) {
            // 取消例外直接往外拋, 其餘例外記錄後回傳 null
            if (e is CancellationException) {
                throw e
            }

            logger.warn("($tag isActive:${isActive})$url <- ${e.message}")
            // After logging, this rethrows if the scope was cancelled meanwhile; otherwise null is
            // returned.
            ensureActive()
        } finally {
            response?.close()
        }
        return null
    }

    private suspend fun CoroutineScope.speedTestItem(
        tag: String,
        urlPair: Pair<Int, Uri?>,
        i: Int,
        first: AtomicInteger
    ): Int {
        // Playlist failures give an empty list and so return i without touching first; the key
        // from parseM3u8 is dropped here.
        val masterUrl = urlPair.second.toString()
        val (_, segmentArrayList) = parseM3u8(tag, masterUrl)
        val url = segmentArrayList.firstOrNull() ?: return i

        val isSuccess = downloadTs(tag, url)

        // compareAndSet lets only the earliest successful download claim first; later successes
        // leave it unchanged.
        if (isSuccess) {
            // 只有能下載 ts 成功的才能成為 first
            first.compareAndSet(-1, i)
        }
        return i
    }
}
