/*
 * Queues HTTP file downloads and runs up to four at a time on JobManager's executor, writing each
 * response body to a file under the task's storage path. addTask records each task as Wait in
 * taskMap and appends it to mTasks, then run() starts waiting tasks until four are Downloading.
 * Each worker calls run() again when it ends, so the queue drains itself without outside help.
 * Progress, success and failure reach the task's listener on the main thread, with progress coming
 * from ProgressResponseBody wrapping the response. DownloadGroupTask builds tasks from a domain
 * plus its listener's paths and keeps retry counters and an optional domain speed test.
 */
package net.ku.sm.util

import android.os.Handler
import android.os.Looper
import android.webkit.URLUtil
import java.io.File
import java.io.IOException
import kotlin.io.use
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.jobScheduler.then
import net.ku.sm.SmApp
import net.ku.sm.util.extensions.mergePath
import net.ku.sm.util.login.SmMasterEvent
import net.ku.sm.util.okhttp.MxOkHttp
import okhttp3.Request
import okhttp3.ResponseBody
import okio.Buffer
import okio.BufferedSink
import okio.ForwardingSource
import okio.Source
import okio.buffer
import okio.sink

object DownloadHelper {

    /**
     * Listener callbacks are posted through this handler so that callers receive them on the main
     * thread while the downloads themselves run on worker threads.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the status of each task that has not succeeded; succeeded tasks are removed and failed
     * ones stay as Sleep. It also serves as the lock guarding both itself and mTasks.
     */
    val taskMap = mutableMapOf<DownloadTask, DownloadStatue>()
    /**
     * Tasks not yet started, in the order they were added; run() removes a task from here when it
     * starts it.
     */
    private val mTasks = mutableListOf<DownloadTask>()
    private const val MaxDownloadCount = 4

    /**
     * Downloads already running are not stopped and still write their final status into taskMap
     * when they end.
     */
    fun release() {
        taskMap.clear()
        mTasks.clear()
    }

    fun addTask(task: DownloadTask) {
        addTask(listOf(task))
    }

    fun addTask(groupTask: DownloadGroupTask) {
        addTask(groupTask.createDownloadTasks())
    }

    /**
     * DownloadTask has no equals override, so keys are matched by identity: adding the same
     * instance twice leaves one map entry but two queue entries.
     */
    fun addTask(tasks: List<DownloadTask>) {
        val currentMap = tasks.associateWith {
            DownloadStatue.Wait
        }
        synchronized(taskMap) {
            taskMap.putAll(currentMap)
            mTasks.addAll(tasks)
        }
        run()
    }

    /**
     * Each pass starts at most one task and then recurses. For example, with 2 downloading and 5
     * waiting, this pass starts the third download, the recursive call starts the fourth, and the
     * next call sees 4 running and returns.
     */
    private fun run() {
        //是否再次继续执行下一条
        var continueRun = false

        synchronized(taskMap) {
            val downloadTask = taskMap.filterValues { it == DownloadStatue.Downloading }
            SmApp.logger.info(
                "DownloadHelper run " +
                        "MaxDownloadCount: ${MaxDownloadCount}, " +
                        "downloadTask size: ${downloadTask.size}, " +
                        "mTasks size: ${mTasks.size}, " +
                        "map size: ${taskMap.size}"
            )
            // Returning here leaves continueRun false, which ends the recursion.
            if (MaxDownloadCount <= downloadTask.size) {
                return
            }
            // Only entries still marked Wait are eligible; if none are left, the method returns
            // without recursing.
            val first = mTasks.firstOrNull { taskMap[it] == DownloadStatue.Wait } ?: return
            mTasks.remove(first)
            continueRun = true
            run(first)
        }

        if (continueRun) {
            run()
        }
    }

    private fun run(task: DownloadTask) {

        // These are declared outside the worker lambda so the failure and success branches can
        // pass them to the listener; fileName stays empty if the failure comes before a name is
        // guessed.
        var fileName = ""
        lateinit var downloadFile: File

        // The status changes before the worker starts, right after the task has left mTasks.
        synchronized(taskMap) {
            taskMap[task] = DownloadStatue.Downloading
        }
        JobManager.service.execute {
            runCatching {
                fileName = guessFileNameByUtil(task.downloadUrl)
                downloadFile = File(task.storagePath, fileName)
                // Any existing file with the same name is deleted first; otherwise the target
                // directory is created.
                if (downloadFile.exists()) {
                    SmApp.logger.info("DownloadHelper name:$fileName delete:$${downloadFile.delete()}")
                } else {
                    File(task.storagePath).mkdirs()
                }
                // Derives a client from the shared one and adds a network interceptor that wraps
                // the body, so every byte read reports progress to this task's listener.
                val client = MxOkHttp.client.newBuilder()
                    .addNetworkInterceptor {
                        val response = it.proceed(it.request())
                        response.newBuilder()
                            .body(
                                ProgressResponseBody(
                                    response.body ?: throw IOException("DownloadHelper Response body is null"),
                                    task.listener
                                )
                            )
                            .build()
                    }
                    .build()

                val request = Request.Builder().url(task.downloadUrl).build()
                client.newCall(request).execute().use { response ->

                    if (!response.isSuccessful) {
                        throw IOException("DownloadHelper unexpected code=${response.code}")
                    }

                    // writeAll pulls the entire body through ProgressResponseBody, so progress
                    // callbacks fire during this copy; use closes the file sink even when the copy
                    // throws.
                    val sink: BufferedSink = downloadFile.sink().buffer()
                    sink.use {
                        val source = response.body?.source()
                            ?: throw IOException("DownloadHelper Response source is null")
                        SmApp.logger.info("DownloadHelper write all number:${sink.writeAll(source)}")
                    }
                }
                // An empty file counts as a failure even when the HTTP status was successful.
                if (downloadFile.length() == 0L) {
                    throw IOException("DownloadHelper file length error")
                }
            }.onFailure {
                synchronized(taskMap) {
                    taskMap[task] = DownloadStatue.Sleep
                }
                mainHandler.post {
                    task.listener.fail(task, fileName, it)
                }
                run()
            }.onSuccess {
                synchronized(taskMap) {
                    taskMap.remove(task)
                }
                mainHandler.post {
                    task.listener.done(task, downloadFile)
                }
                run()
            }
        }
    }

    /**
     * Tries Android's URLUtil guess first; if that throws, it logs the error, reports it to the
     * master and falls back to the last URL segment.
     */
    private fun guessFileNameByUtil(url: String): String {
        return runCatching {
            URLUtil.guessFileName(url, null, null)
        }.getOrElse {
            SmApp.logger.error("DownloadHelper guessFileNameByUtil url:$url t:${it.message}")
            SmApp.instance.smLoginUtil?.onEvent2Master(
                SmMasterEvent.SmWriteErrorLog2M(
                    "GuessFileNameByUtilException url: $url, message: ${it.message}"
                )
            )
            guessFileNameBySplit(url)
        }
    }

    /**
     * For example, ".../files/a.zip" gives "a.zip", while a URL ending in "/" gives an empty name.
     */
    private fun guessFileNameBySplit(url: String): String {
        return runCatching {
            url.split("/").last()
        }.getOrElse {
            SmApp.logger.error("DownloadHelper guessFileNameBySplit url:$url t:${it.message}")
            SmApp.instance.smLoginUtil?.onEvent2Master(
                SmMasterEvent.SmWriteErrorLog2M(
                    "GuessFileNameBySplitException url: $url, message: ${it.message}"
                )
            )
            throw it
        }
    }

    enum class DownloadStatue {
        Wait,
        Sleep,
        Downloading
    }

    interface DownloadListener {
        fun update(bytesRead: Long, contentLength: Long, done: Boolean)
        fun done(task: DownloadTask, file: File)
        fun fail(task: DownloadTask, fileName: String, t: Throwable)
    }

    class DownloadTask(val downloadUrl: String, val storagePath: String, val listener: DownloadListener)

    private class ProgressResponseBody(
        private val responseBody: ResponseBody,
        val l: DownloadListener
    ) : ResponseBody() {
        private val bufferedSource = source(responseBody.source()).buffer()

        override fun contentType() = responseBody.contentType()

        override fun contentLength() = responseBody.contentLength()

        override fun source() = bufferedSource

        private fun source(source: Source) = object : ForwardingSource(source) {
            // This is a running total across all reads of this body.
            var totalBytesRead = 0L

            @Throws(IOException::class)
            override fun read(sink: Buffer, byteCount: Long): Long {
                val read = super.read(sink, byteCount)
                totalBytesRead += if (read != -1L) read else 0
                mainHandler.post {
                    l.update(totalBytesRead, responseBody.contentLength(), read == -1L)
                }
                return read
            }
        }
    }

    interface DownloadGroupListener {
        fun success(file: File, finish: Boolean)
        fun failure(fileName: String, finish: Boolean, t: Throwable)
        fun getDownloadPaths(): List<String>
    }

    class DownloadGroupTask(
        domain: String,
        val storagePath: String,
        val listener: DownloadGroupListener
    ) {
        /**
         * Holds the domain that new tasks are built on; only refreshDomain changes it after
         * construction.
         */
        var mDomain: String = domain
            private set
        var failCount = 0
            private set
        private var mMaxRetryCount = 3
        private var mRetryTime: Long? = null
        private var speedTestFunc: (() -> PromiseD<Result<String?>>)? = null
        val mTasks = mutableListOf<DownloadTask>()
        val failTasks = mutableListOf<DownloadTask>()

        //是否要重試
        fun retryTime(retryTime: Long?): DownloadGroupTask {
            mRetryTime = retryTime
            return this
        }

        //重試次數
        fun maxRetryCount(count: Int): DownloadGroupTask {
            mMaxRetryCount = count
            return this
        }

        //提供domain測速選取最優的domain
        fun setSpeedTestFunc(func: () -> PromiseD<Result<String?>>): DownloadGroupTask {
            speedTestFunc = func
            return this
        }

        /**
         * Returns null when no retry time is set or failCount has reached the maximum, and a
         * negative maximum means no limit. Each non-null return increments failCount. For example,
         * with a maximum of 3 and a retry time of 5000, successive calls return 5000, 5000 and
         * 5000, then null.
         */
        fun getRetryTime(): Long? {
            return if (mRetryTime == null || (mMaxRetryCount > -1 && failCount >= mMaxRetryCount)) {
                null
            } else {
                mRetryTime.also {
                    failCount++
                }
            }
        }

        /**
         * Returns null when no speed test function is set; otherwise mDomain is replaced only by a
         * non-empty result.
         */
        fun refreshDomain(): PromiseD<Result<Unit>>? {
            return speedTestFunc?.invoke()?.then {
                if (!it.isNullOrEmpty()) {
                    mDomain = it
                }
            }
        }
    }

    /**
     * Builds one task per path returned by getDownloadPaths, joining each path to the current
     * mDomain, so a refreshed domain affects only tasks created afterwards. The created tasks are
     * also appended to the group's own mTasks.
     */
    private fun DownloadGroupTask.createDownloadTasks(): List<DownloadTask> {
        return this.listener.getDownloadPaths().map {
            DownloadTask(
                downloadUrl = mergePath(mDomain, it),
                storagePath = storagePath,
                listener = DownloadHelperCreateDownloadTasksClosure1x1(this)
            )
        }.also {
            mTasks.addAll(it)
        }
    }
}
