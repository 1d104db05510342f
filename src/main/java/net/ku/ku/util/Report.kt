/*
 * Collects failure reports as key-value maps, turns them into JSON with KGsonUtil and posts them
 * through BasePresenter.ApiLog, while holding back repeats. addApiFailureLog builds the map, and
 * sendApiErrorLog compares it, minus its timestamp, with the maps already seen in the current
 * window. New reports are posted at once, and repeats only raise a count. When a report arrives
 * after the window has passed, the counted entries are written to the REPORT cache, as are posts
 * that fail. sendFailReport later posts that cache again and deletes it on success. ioTest
 * separately gathers file and logger diagnostics into a string.
 */
package net.ku.ku.util

import android.os.Build
import android.os.Environment

import ch.qos.logback.classic.AsyncAppender
import ch.qos.logback.core.rolling.RollingFileAppender

import java.io.File
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.nio.file.Files
import java.security.KeyStore
import java.text.SimpleDateFormat
import java.util.LinkedHashMap
import java.util.Locale

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.exception.ApiResponseException
import net.ku.ku.exception.ApiResponseParseException
import net.ku.ku.exception.SpeedTestException
import net.ku.ku.exception.WebViewUrlLoadException
import net.ku.ku.module.common.cache.CacheManager
import net.ku.ku.module.common.crypto.KeyStoreHelper
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.jobScheduler.onFailure
import net.ku.ku.module.common.jobScheduler.onSuccess
import net.ku.ku.module.common.util.io.FileUtil
import net.ku.ku.util.speed.SpeedTaskException
import net.ku.ku.value.Config
import net.ku.ku.value.Constant
import net.ku.ku.value.Key

import org.slf4j.Logger
import org.slf4j.LoggerFactory

object Report {
    private const val REPORT = "report"
    private const val REPORT_DUPLICATE = "report_duplicate"
    /**
     * Cache store shared by the failed and flushed logs; entries are read back by read() and
     * removed in sendFailReport after a successful post.
     */
    private val mCacheManager = CacheManager.getInstance(AppApplication.applicationContext, REPORT, 1)
    /**
     * Produces the 14-digit local timestamp used for rp_t.
     */
    private val mSdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault())
    /**
     * Length of the duplicate window in milliseconds, so a window is 60 seconds.
     */
    private var mDurationTime = 60000
    /**
     * Starts at zero, so the first report always falls outside the window and opens a new one.
     */
    private var mLastUpdateTime = 0L
    /**
     * Keyed by the report's JSON without rp_t, so two reports differing only in time share a key;
     * the value is the latest map for that key, with rp_dCount once it repeats. The insertion
     * order is kept.
     */
    private var mDuplicateMap: MutableMap<String, MutableMap<String, Any>> = LinkedHashMap()

    @JvmStatic
    @Synchronized
    fun addApiFailureLog(code: String, e: String?) {
        // Lighter report with a plain string message: it has no version, network state or account
        // fields.
        val rpJsonMap = mutableMapOf<String, Any>().also {
            it["rp_action"] = "report"
            it["rp_api"] = code // 錯誤 API
            it["rp_t"] = getT() // report時的時間
            it["rp_ip"] =
                MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.ClientIP.toString()) // 客戶端IP
            it["rp_ua"] = AppApplication.ChromeVersion // User-Agent + Chrome版本
            if (e != null)
                it["rp_exception"] = e //內容
        }
        sendApiErrorLog(rpJsonMap)
    }

    @JvmStatic
    @Synchronized
    fun addApiFailureLog(code: String, throwable: Throwable?) {
        // Base fields common to every throwable; the type checks below add fields specific to each
        // exception type.
        val rpJsonMap = mutableMapOf<String, Any>().also {
            it["rp_action"] = "report"
            it["rp_api"] = code // 錯誤 API
            it["rp_t"] = getT() // report時的時間
            it["rp_ver"] = "1.0.279" // APP版號
            it["rp_ip"] =
                MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.ClientIP.toString()) // 客戶端IP
            it["rp_net"] = Config.isConnected().toString() // 網路連線狀態
            it["rp_accId"] =
                MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.RealAccount.toString()) // 會員帳號
            it["rp_ua"] = AppApplication.ChromeVersion // User-Agent + Chrome版本
            if (throwable != null)
                it["rp_msg"] = throwable //內容
        }
        // A ping is attempted only for timeout or connection failures, and testPing further limits
        // it to ApiResponseParseException with a non-empty api.
        if (throwable?.cause is SocketTimeoutException || throwable?.cause is ConnectException) {
            testPing(getT(), throwable)
        }
        // ApiResponseParseException is checked inside this branch, so it gets both the
        // request/response fields and the error code and message.
        if (throwable is ApiResponseException) {
            if (throwable is ApiResponseParseException) {
                throwable.api?.let {
                    rpJsonMap["rp_exception_api"] = it
                }
                throwable.requestStr?.let {
                    rpJsonMap["rp_reqStr"] = it
                }
                throwable.responseStr?.let {
                    rpJsonMap["rp_respStr"] = it
                }
            }
            throwable.errorResp.Error.code?.let {
                rpJsonMap["rp_code"] = it
            }
            throwable.errorResp.Error.message?.let {
                rpJsonMap["rp_exception_msg"] = it
            }
        } else if (throwable is WebViewUrlLoadException) {
            rpJsonMap["rp_errorCode"] = throwable.errorCode.toString()
            rpJsonMap["rp_failingUrl"] = throwable.failingUrl
            throwable.webDomain?.let {
                rpJsonMap["rp_memberDomain"] = it
            }
        } else if (throwable is SpeedTestException) {
            rpJsonMap["rp_errorCode"] = throwable.code.toString()
            rpJsonMap["rp_failingUrl"] = throwable.url //測速失敗domain
        } else if (throwable is SpeedTaskException) {
            rpJsonMap["rp_errorCode"] = throwable.code.toString()
            rpJsonMap["rp_failingUrl"] = throwable.URL //測速失敗domain
        }

        sendApiErrorLog(rpJsonMap)
    }

    /**
     * The command runs on JobManager.service so the caller's synchronized lock is not held during
     * it. Its result is sent as a separate report that carries the original failure time.
     */
    private fun testPing(time: String, throwable: Throwable?) {
        Constant.LOGGER.debug("testPing...")
        val api =
            when (throwable) {
                is ApiResponseParseException -> throwable.api
                else -> null
            }
        // Returns early for any other throwable type or a blank api.
        if (api.isNullOrEmpty()) return
        JobManager.service.submit {
            val ping = CmdHelper.cmd(api)
            Constant.LOGGER.debug("testping:{}", ping)
            val rpJsonMap = mutableMapOf<String, Any>().also {
                it["rp_action"] = "report"
                it["rp_ver"] = "1.0.279" // APP版號
                it["rp_ip"] =
                    MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.ClientIP.toString()) // 客戶端IP
                it["rp_net"] = Config.isConnected().toString() // 網路連線狀態
                it["rp_accId"] =
                    MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.RealAccount.toString()) // 會員帳號
                it["rp_t"] = time // report時的時間
                it["rp_ping"] = ping //ping結果
                it["rp_ua"] = AppApplication.ChromeVersion // User-Agent + Chrome版本
            }
            // This call runs on the worker thread but is still serialized with other reports,
            // because sendApiErrorLog is synchronized.
            sendApiErrorLog(rpJsonMap)
        }
    }

    /**
     * Formatting errors yield an empty timestamp rather than aborting the report.
     */
    private fun getT(): String {
        return try {
            mSdf.format(System.currentTimeMillis())
        } catch (e: Throwable) {
            ""
        }
    }

    /**
     *    1.判斷 duration time 內是否有重複 log，如果沒有。回報 api 並且記錄。
     *    2.有就累加次數。直到下一次 duration time，將累加過的 log 寫入快取，並回報新 log。
     */
    @Synchronized
    private fun sendApiErrorLog(map: MutableMap<String, Any>) {
        // The full JSON, including rp_t, is what gets posted.
        val jsonLog = KGsonUtil.toJsonByGson(null, map)
        Constant.LOGGER.info("report json:{}", jsonLog)

        // The dedup key leaves out rp_t, because the timestamp would make every report unique.
        val duplicateMap = map.toMutableMap().also {
            it.remove("rp_t")
        }.run { KGsonUtil.toJsonByGson(null, this) }

        val size = mDuplicateMap.size
        // The size is checked before this report is added. The overload report added below
        // re-enters sendApiErrorLog on the same lock, but after clear() the size is zero, so it
        // cannot trigger itself again.
        if (size > 1000) {
            // 資料超過 1000 筆刪除
            mDuplicateMap.clear()
            addApiFailureLog("Error Overload", "DuplicateMap OverLoad ERROR size:$size")
        }

        // Inside the window, a repeat is counted but not posted; only the first instance of each
        // key is posted.
        if ((System.currentTimeMillis() - mLastUpdateTime) < mDurationTime) {
            if (mDuplicateMap.containsKey(duplicateMap)) {
                // The first repeat finds no rp_dCount and gets 2, and later repeats add one. For
                // example, three identical reports within 60 s leave rp_dCount 3 on the stored
                // map.
                val count = mDuplicateMap[duplicateMap]?.get("rp_dCount")?.run {
                    if (this is Int) {
                        return@run this + 1
                    } else {
                        2
                    }
                } ?: 2

                Constant.LOGGER.debug("json:$jsonLog ,rp_dCount:$count")
                map["rp_dCount"] = count

                // Replacing the stored map means the entry that is flushed later carries the
                // newest count and the newest timestamp.
                mDuplicateMap[duplicateMap] = map
            } else {
                mDuplicateMap[duplicateMap] = map
                sendApi(jsonLog)
            }
        } else {
            // The window restarts with this report, not at a fixed interval, so counted entries
            // are only flushed when some later report arrives.
            mLastUpdateTime = System.currentTimeMillis()

            if (mDuplicateMap.isNotEmpty()) {
                mDuplicateMap.forEach { (_, l) ->
                    if (l.containsKey("rp_dCount")) {
                        val dataStr = KGsonUtil.toJsonByGson(null, l).run {
                            val mark = AppApplication.applicationContext.getString(R.string.report_log_split_mark)
                            "$this$mark"
                        }
                        mCacheManager.write(REPORT, dataStr, true, null)
                    }
                }

                mDuplicateMap.clear()
            }

            // After the flush, the current report starts the new window and is posted right away.
            mDuplicateMap[duplicateMap] = map
            sendApi(jsonLog)
        }
    }

    private fun sendApi(log: String) {
        // When postLog returns null, nothing is attached and a failure leaves no cache entry.
        BasePresenter.ApiLog(BaseModel()).postLog(log)?.let {
            it.fail { _ ->
                val mark = AppApplication.applicationContext.getString(R.string.report_log_split_mark)
                // A failed post keeps the log, with the split mark, for sendFailReport to retry.
                mCacheManager.write(REPORT, "$log$mark", true, null)
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun sendFailReport() {
        // The whole cached text, which may hold many mark-separated logs, is posted in one request
        // and deleted only after the post succeeds.
        val reLog = read(REPORT)
        if (reLog.isNotEmpty()) {
            PromiseD.of {
                Constant.LOGGER.debug("Going send log to api :$reLog")
                BasePresenter.ApiLog(BaseModel()).postLog(reLog)
            }.onSuccess {
                mCacheManager.delete(REPORT)
            }.onFailure {
                Constant.LOGGER.error("Report send t:{}", it)
            }
        }
        // Same retry path for the REPORT_DUPLICATE cache, but sent with postDuplicateLog.
        val reLogDuplicate = read(REPORT_DUPLICATE)
        if (reLogDuplicate.isNotEmpty()) {
            PromiseD.of {
                Constant.LOGGER.debug("Going send repeat log to api :$reLogDuplicate")
                BasePresenter.ApiLog(BaseModel()).postDuplicateLog(reLogDuplicate)
            }.onSuccess {
                mCacheManager.delete(REPORT_DUPLICATE)
            }.onFailure {
                Constant.LOGGER.error("Report send t:{}", it)
            }
        }
    }

    private fun read(key: String = REPORT): String {
        // A missing cache entry gives an empty string, which the callers treat as nothing to send.
        val cacheFile = mCacheManager.get(key) ?: return ""
        return MxIOKt.readFile(cacheFile)
    }

    /**
     * Each probe has its own try block, so one failure is recorded as an "...Error:" entry and the
     * later probes still run.
     */
    fun ioTest(trigger: String? = null): String {
        val builder = StringBuilder()
        if (trigger != null) {
            builder.append("trigger:$trigger,")
        }
        try {
            builder.append("\n\t").append("filesDir:${AppApplication.applicationContext.filesDir.absolutePath}")
        } catch (e: Throwable) {
            builder.append("\n\t").append("filesDirError:${e.message}")
        }
        val logger = LoggerFactory.getLogger(Logger.ROOT_LOGGER_NAME)
        // Only logback's Logger exposes appenders. The loop looks one level inside each
        // AsyncAppender for RollingFileAppenders and reports each one's file path, started state
        // and whether the file exists.
        if (logger is ch.qos.logback.classic.Logger) {
            try {
                val iterator = logger.iteratorForAppenders()
                while (iterator.hasNext()) {
                    val appender = iterator.next()
                    if (appender is AsyncAppender) {
                        val iteratorForAppenders = appender.iteratorForAppenders()
                        while (iteratorForAppenders.hasNext()) {
                            val next = iteratorForAppenders.next()
                            if (next is RollingFileAppender<*>) {
                                val logPath = next.file
                                builder.append("\n\t")
                                    .append("logAppender[${next.name}] isStarted:${next.isStarted} logPath:$logPath")
                                builder.append(" exists:${File(logPath).exists()}")
                                // java.nio.file.Files is only available from Android O, so the
                                // symlink check is skipped on older devices.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                                    builder.append(" isSymbolicLink:${Files.isSymbolicLink(File(logPath).toPath())}")
                                }
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                builder.append("\n\t").append("testLogAppenderError:${e.message}")
            }
        }
        // keystore
        try {
            val file = KeyStoreHelper.get(AppApplication.applicationContext)
            builder.append("\n\t").apply {
                append("KeyStoreDefaultType:")
                append(KeyStore.getDefaultType())
            }
            builder.append("keystoreFile:${file.absolutePath} exists:${file.exists()}")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.append(" isSymbolicLink:${Files.isSymbolicLink(file.toPath())}")
            }
        } catch (e: Throwable) {
            builder.append("\n\t").append("keystoreFileError:${e.message}")
        }
        // new path
        try {
            val filesDir = AppApplication.applicationContext.filesDir
            // Any earlier test file is removed first, so the exists flag reflects whether this
            // write succeeded.
            val file = File(filesDir, "newPath/newPath")
            if (file.exists()) {
                file.delete()
            }
            FileUtil.writeToFile("newPath", file)
            builder.append("\n\t").append("newPath:${file.absolutePath} exists:${file.exists()}")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.append(" isSymbolicLink:${Files.isSymbolicLink(file.toPath())}")
            }
        } catch (e: Throwable) {
            builder.append("\n\t").append("newPathError:${e.message}")
        }
        try {
            // Builds the package data directory path by hand under Environment.getDataDirectory(),
            // so it can be compared with the filesDir write above.
            val oldPath =
                Environment.getDataDirectory().absolutePath + "/data/" + AppApplication.applicationContext.packageName
            val file = File(oldPath, "oldPath/oldPath")
            if (file.exists()) {
                file.delete()
            }
            FileUtil.writeToFile("oldPath", file)
            builder.append("\n\t").append("oldPath:${file.absolutePath} exists:${file.exists()}")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                builder.append(" isSymbolicLink:${Files.isSymbolicLink(file.toPath())}")
            }
        } catch (e: Throwable) {
            builder.append("\n\t").append("oldPathError:${e.message}")
        }
        return builder.toString()
    }
}
