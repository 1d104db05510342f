package net.ku.sm.util.ijkplayer

import android.net.Uri
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withTimeout
import okhttp3.Request
import okhttp3.Response

class HLSTest {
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

            // Only getting the response is under the timeout; reading the body below is not.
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
                            // Succeeds once more than 100 * 1024 = 102400 bytes have arrived, so a
                            // partial segment counts and the rest is never read.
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
            response?.close()
        }

        return false
    }

    private suspend fun CoroutineScope.fetchBody(tag: String, url: String): String? {
        var response: Response? = null

        try {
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
                // Any non-200 status is thrown so it goes through the same log-and-return-null
                // path as network errors.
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
            // If the scope itself was cancelled, this throws instead of returning null.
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
        val masterUrl = urlPair.second.toString()
        val (_, segmentArrayList) = parseM3u8(tag, masterUrl)
        // With no segments, the index comes back without touching first.
        val url = segmentArrayList.firstOrNull() ?: return i

        val isSuccess = downloadTs(tag, url)

        if (isSuccess) {
            // 只有能下載 ts 成功的才能成為 first
            first.compareAndSet(-1, i)
        }
        return i
    }
}
