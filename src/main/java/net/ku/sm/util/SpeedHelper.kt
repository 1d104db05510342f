package net.ku.sm.util

import java.io.IOException
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.withTimeoutOrNull
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.sm.util.okhttp.MxOkHttp
import net.ku.sm.value.SMShortBlock
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

/**
 * Races the urls: the first one that answers successfully wins.
 */
object SpeedHelper {

    /** How long a host stays out of the race after it was blocked (SMShortBlock). */
    private const val SHORT_BLOCK_MS = 5 * 60 * 1000L

    /**
     * @return a promise of the fastest url, or null when none answered within timeoutMillis.
     * Hosts the shortBlock list holds are skipped, unless all of them are blocked.
     */
    fun speedTest(urls: List<String>, shortBlock: SMShortBlock?, timeoutMillis: Long): PromiseD<Result<String?>> = PromiseD.of {
        val blocked = shortBlock?.getShortBlockMap(SHORT_BLOCK_MS)?.keys.orEmpty()
        val candidates = urls.filter { url -> blocked.none { url.startsWith(it) } }.ifEmpty { urls }
        if (candidates.isEmpty()) return@of null

        val client = MxOkHttp.client.newBuilder().callTimeout(timeoutMillis, TimeUnit.MILLISECONDS).build()
        val fastest = CompletableDeferred<String?>()
        val left = AtomicInteger(candidates.size)
        val calls = candidates.map { url ->
            client.newCall(Request.Builder().url(url).build()).apply {
                enqueue(object : Callback {
                    override fun onResponse(call: Call, response: Response) {
                        response.use { if (it.isSuccessful) fastest.complete(url) }
                        if (left.decrementAndGet() == 0) fastest.complete(null)
                    }

                    override fun onFailure(call: Call, e: IOException) {
                        if (left.decrementAndGet() == 0) fastest.complete(null)
                    }
                })
            }
        }
        val result = withTimeoutOrNull(timeoutMillis) { fastest.await() }
        calls.forEach { it.cancel() }
        result
    }
}
