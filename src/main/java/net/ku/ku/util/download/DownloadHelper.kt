/*
 * Downloads a URL into a file under a storage directory on a background job and reports progress,
 * success and failure to a listener on the main thread. run stores the listener, then on a
 * JobManager worker picks a file name, clears any old file of that name, executes an OkHttp call
 * whose network interceptor swaps in a ProgressResponseBody, and streams the body into the file.
 * The counting source posts a running byte total for every read, and any throwable ends in one
 * failure callback instead of success.
 */
package net.ku.ku.util.download

import android.os.Handler
import android.os.Looper
import android.webkit.URLUtil
import net.ku.ku.util.Report
import net.ku.ku.util.jobscheduler.JobManager
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.value.Constant.LOGGER
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSource
import okio.ForwardingSource
import okio.Source
import okio.buffer
import okio.sink
import java.io.File
import java.io.IOException

class DownloadHelper(private val url: String, private val storagePath: String) {
    /**
     * Set by run and read by every posted callback, including those from ProgressResponseBody, so
     * a second run call redirects callbacks of a download still in progress.
     */
    private lateinit var listener: ProgressListener
    private val handler: Handler = Handler(Looper.getMainLooper())

    fun run(progressListener: ProgressListener) {
        listener = progressListener
        // Assigned inside the job; success reads it only after the try completed, so it is
        // initialised by then.
        lateinit var file: File
        // Keeps its initial value if name guessing throws, and failure receives whatever it holds
        // at that point.
        var fileName = ""
        JobManager.getDefault().service.execute {
            try {
                fileName = guessFileNameByUtil(url)
                file = File(storagePath, fileName)
                // An existing file of the same name is deleted first; otherwise the directory is
                // created, and the mkdirs result is ignored.
                if (file.exists()) {
                    LOGGER.info("""DownloadHelper name:${file.name} delete:${'$'}${file.delete()}""")
                } else {
                    File(storagePath).mkdirs()
                }
                LOGGER.info("DownloadHelper\nname:${file.name}\npath:${file.path}\nabsolutePath:${file.absolutePath}")

                // A client derived from the shared one adds the interceptor, so only this call's
                // body is wrapped for counting; execute blocks this worker thread.
                val response = MxOkHttp.client.newBuilder()
                    .addNetworkInterceptor { chain: Interceptor.Chain ->
                        val proceed = chain.proceed(chain.request())
                        val builder = proceed.newBuilder()
                        builder.body(
                            ProgressResponseBody(
                                proceed.body ?: throw IOException("DownloadHelper Response body is null")
                            )
                        ).build()
                    }.build().newCall(Request.Builder().url(url).build()).execute()
                // Non-success codes become an exception so they take the failure path.
                if (!response.isSuccessful) throw IOException("DownloadHelper unexpected code=${response.code}")
                // use closes the sink even when writeAll throws; writeAll pulls through the
                // counting source until it is exhausted.
                file.sink().buffer().use {
                    val source = response.body?.source()
                        ?: throw IOException("DownloadHelper Response source is null")
                    val writeAll = it.writeAll(source)
                    LOGGER.info("DownloadHelper write all number:$writeAll")
                }
                // A successful response that wrote zero bytes is still treated as a failure.
                if (file.length() == 0L) {
                    throw IOException("DownloadHelper file length error")
                }
            } catch (t: Throwable) {
                LOGGER.error("DownloadHelper run url:$url t:${t.message}")
                Report.addApiFailureLog("""DownloadHelperException""", """url:$url e:${t.message}""")
                handler.post {
                    listener.failure(fileName)
                }
                return@execute
            }
            handler.post {
                listener.success(file)
            }
        }
    }

    /**
     * Uses the platform guesser with no content disposition or MIME type, falling back to the last
     * path segment on any throwable.
     */
    private fun guessFileNameByUtil(url: String) =
        try {
            URLUtil.guessFileName(url, null, null)
        } catch (t: Throwable) {
            LOGGER.error("DownloadHelper guessFileNameByUtil url:$url t:${t.message}")
            Report.addApiFailureLog("""GuessFileNameByUtilException""", """url:${t.message}""")
            guessFileNameBySplit(url)
        }

    private fun guessFileNameBySplit(url: String) =
        try {
            // For example, a URL ending in /f/a.apk?x=1 yields a.apk?x=1, since the query is not
            // stripped.
            url.split("/").last()
        } catch (t: Throwable) {
            LOGGER.error("DownloadHelper guessFileNameBySplit url:$url t:${t.message}")
            Report.addApiFailureLog("""GuessFileNameBySplitException""", """url:${t.message}""")
            // Rethrown so the catch in run reports the failure.
            throw t
        }

    interface ProgressListener {
        fun update(bytesRead: Long, contentLength: Long, done: Boolean)
        fun success(file: File)
        fun failure(fileName: String)
    }

    private inner class ProgressResponseBody(private val upstream: ResponseBody) : ResponseBody() {
        /**
         * Wrapped once, so every source() call returns the same counting stream.
         */
        private val bufferedSource: BufferedSource = source(upstream.source()).buffer()
        override fun contentType() = upstream.contentType()
        override fun contentLength() = upstream.contentLength()
        override fun source() = bufferedSource

        // counts the bytes read and reports the progress on the main thread
        private fun source(source: Source) =
            object : ForwardingSource(source) {
                // Running total across reads; the end-of-stream result of -1 adds nothing.
                var totalBytesRead = 0L
                override fun read(sink: Buffer, byteCount: Long) =
                    super.read(sink, byteCount).also {
                        totalBytesRead += if (it != -1L) it else 0
                        // Posts once per read, including the final -1 read that sets done;
                        // contentLength may be -1 when the length is unknown.
                        handler.post { listener.update(totalBytesRead, upstream.contentLength(), it == -1L) }
                    }

            }
    }
}
