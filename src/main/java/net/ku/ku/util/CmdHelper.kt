/*
 * Network diagnostics and blacklist checks keyed on a URL's host. cmd pings the host through a
 * shell process and returns its exit code and output as text. getAllByName and getAllIpByName
 * resolve the host with the shared OkHttp client's DNS and format the addresses. isNeedRedirect
 * and isTestRedirect read the same JSON blacklist file from internal storage: the first matches
 * host suffixes, and the second also matches list entries anywhere in the lowercased URL.
 */
package net.ku.ku.util

import android.net.Uri
import com.google.gson.reflect.TypeToken
import java.net.InetAddress
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit
import net.ku.ku.activity.main.KuCache
import net.ku.ku.util.KGsonUtil.fromJsonOrNull
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.value.FileName
import org.slf4j.LoggerFactory

object CmdHelper {
    private val logger = LoggerFactory.getLogger(CmdHelper::class.java)
    @JvmStatic
    fun cmd(url: String?): String {
        // Every result starts with "ping ", so a failed exec returns only that prefix, and a later
        // failure returns whatever was appended so far.
        val result = StringBuilder("ping ")
        try {
            val command = "/system/bin/ping -c 2 ${Uri.parse(url).host}"
            val runtime = Runtime.getRuntime()
            val process = runtime.exec(command)
            // Both streams are drained on their own threads so the process cannot stall on a full
            // pipe while waitFor blocks.
            val errorGobbler = StreamGobbler(process.errorStream)
            val outputGobbler = StreamGobbler(process.inputStream)
            val errorFuture = Executors.newSingleThreadExecutor().submit(errorGobbler)
            val outputFuture = Executors.newSingleThreadExecutor().submit(outputGobbler)
            val exitVal = process.waitFor()
            val newLine = System.getProperty("line.separator")
            result.append(url).append(":").append(exitVal).append(newLine)
            // Each read waits at most 2 seconds after the process ends; a timeout throws, so
            // nothing more is appended and the catch only logs.
            val errorMsg = errorFuture.get(2, TimeUnit.SECONDS)
            if (errorMsg.isNotEmpty()) result.append(errorMsg)
            val outputMsg = outputFuture.get(2, TimeUnit.SECONDS)
            if (outputMsg.isNotEmpty()) result.append(outputMsg)
        } catch (t: Throwable) {
            logger.warn("Exe error.", t)
        }
        return result.toString()
    }

    @JvmStatic
    fun isTestRedirect(checkUrl: String?): Boolean {
        if (checkUrl == null)
            return false
        // Host-suffix match comes first, without a cache update; then each entry is also tried as
        // a substring of the whole URL, so an entry found only in the path counts too.
        if (isNeedRedirect(checkUrl, false))
            return true
        var list = MxIOKt.readInternalFileBySafe(FileName.BlackList.toString())
            .fromJsonOrNull<List<String>>()
        // An empty list becomes null, which makes the result false; a missing or unparsable list
        // gives false the same way.
        if (list.isNullOrEmpty()) list = null
        return list?.any { blackWord ->
            checkUrl.lowercase(Locale.getDefault()).contains(blackWord)
        } ?: false
    }

    @JvmStatic
    fun isNeedRedirect(checkUrl: String?, isNeedUpdate: Boolean): Boolean {
        // With no URL, isNeedUpdate only decides whether KuCache's getWebviewDomainBlackList is
        // called; the answer is false either way.
        if (checkUrl == null) {
            if (isNeedUpdate)
                KuCache.getInstance().getWebviewDomainBlackList()
            return false
        }
        val host: String = try {
            val uri = Uri.parse(checkUrl)
            uri.host
        } catch (ex: Exception) {
            logger.error("Uri Parse Error: {}", ex)
            return false
        } ?: return false
        var list = MxIOKt.readInternalFileBySafe(FileName.BlackList.toString())
            .fromJsonOrNull<List<String>>()
        if (list.isNullOrEmpty()) list = null
        // Suffix match: with the entry "bad.com", the hosts "bad.com" and "a.bad.com" both match.
        // A URL with no host, or one that fails to parse, has already returned false.
        return list?.any { blackUrl ->
            host.endsWith(blackUrl) || host == blackUrl
        } ?: false
    }

    fun getAllByName(url: String?): List<InetAddress> {
        var host: String? = null
        return try {
            // A null host makes host!! throw, and the catch turns that into an empty list like any
            // lookup failure; the log shows the URL when no host was parsed.
            host = Uri.parse(url).host
            MxOkHttp.client.dns.lookup(host!!)
        } catch (t: Throwable) {
            logger.warn("Resolving ip of url[{}] host error.", host ?: url, t)
            listOf()
        }
    }

    @JvmStatic
    fun getAllIpByName(url: String?): String {
        return StringBuilder().apply {
            // 格式: 時間戳-ResolveHost[host]:ip(hostName),ip(hostName)...
            val allByName = getAllByName(url)
            // With no addresses the result is an empty string.
            if (allByName.isNotEmpty()) {
                val currentTime = System.currentTimeMillis()
                val timeStamp = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(currentTime)
                // If parsing throws, the raw URL is printed in the brackets instead of the host.
                append("$timeStamp-ResolveHost[${try { Uri.parse(url).host } catch (t: Throwable) { url }}]:")
                allByName.forEachIndexed { index, inetAddress ->
                    if (index > 0) {
                        // Commas go only between entries, never before the first.
                        append(",")
                    }
                    append(inetAddress.hostAddress).append("(").append(inetAddress.hostName).append(")")
                }
            }
        }.toString()
    }
}
