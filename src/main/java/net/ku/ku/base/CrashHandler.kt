/*
 * Installs a default uncaught-exception handler and an ANR watchdog listener, and keeps crash
 * state in the "KU" shared preferences: the last crash time, a stack trace, a restart count and a
 * possible-ANR flag. onAttach must run first, because it supplies the context and captures the
 * previous handler; it also loads and clears that state and uploads the latest log when the
 * previous run crashed or may have hit an ANR. Exceptions on threads other than the main thread
 * are swallowed and only logged. A main-thread crash schedules a relaunch of StartActivity and
 * kills the process, unless too many crashes came close together; then the previous handler takes
 * over.
 */
package net.ku.ku.base

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.os.Process
import android.util.AndroidRuntimeException
import com.github.anrwatchdog.ANRError
import com.github.anrwatchdog.ANRWatchDog
import net.ku.ku.AppApplication
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.update.StartActivity
import net.ku.ku.callable.ReadLatestLog
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.module.common.jobScheduler.then
import net.ku.ku.module.common.util.LogUtil
import net.ku.ku.util.Report
import net.ku.ku.value.Constant
import net.ku.ku.value.Constant.LOGGER
import org.jdeferred2.DeferredManager
import org.jdeferred2.DonePipe
import org.jdeferred2.Promise
import org.jdeferred2.impl.DefaultDeferredManager
import org.jdeferred2.impl.DeferredObject

class CrashHandlerKt : Thread.UncaughtExceptionHandler, ANRWatchDog.ANRListener {
    private var context: Context? = null
    /**
     * Counts restarts caused by crashes less than two minutes apart; it is compared against
     * MAXCRASHCOUNT to stop restart loops.
     */
    private var crashCount = 0
    var anrWatchDog: ANRWatchDog
    private var uncaughtExceptionHandler: Thread.UncaughtExceptionHandler? = null
    /**
     * Epoch milliseconds of the previous run's crash, or -1 if there was none; -1 gives a huge
     * timeDiff, so no throttling applies.
     */
    var lastCrashTime: Long = -1

    fun onAttach(context: Context) {
        this.context = context
        // This must be captured before replacing it, so that crashes handleException declines can
        // still reach the earlier handler.
        uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler(this)
        val SP = context.getSharedPreferences("KU", Context.MODE_PRIVATE)
        crashCount = SP.getInt(CRASH_REOPEN, 0)
        lastCrashTime = SP.getLong(CRASH_LASTTIME, -1)
        val crashLog = SP.getString(CRASH_LOG, "") ?: ""
        val possibleANR = SP.getBoolean(CRASH_POSSIBLEANR, false)
        // The field keeps the loaded count while the preference is reset. For example, a stored 3
        // is written back as 0, but this run still sees 3, so a crash within two minutes falls
        // through to the previous handler. The log and flag are removed so they are reported only
        // once.
        SP.edit().putInt(CRASH_REOPEN, if (crashCount >= MAXCRASHCOUNT) 0 else crashCount)
                .remove(CRASH_POSSIBLEANR)
                .remove(CRASH_LOG)
                .apply()
        LOGGER.info("crashCount:{} lastTimePossibleOccurAnr:{}", crashCount, possibleANR)

        // 如果在APP前一次是被crash關閉或可能發生ANR,則將crashLog寫回
        if (crashLog.isNotEmpty() || possibleANR) {
            writeMemberErrorLog()
        }
    }

    override fun uncaughtException(t: Thread, throwable: Throwable) {
        // Recorded before handling, so it is kept even when the exception is passed on.
        Report.addApiFailureLog("UncaughtException", "[" + t.name + "]UncaughtException:" + LogUtil.getStackTrace(throwable))
        if (handleException(throwable))
            return
        uncaughtExceptionHandler?.uncaughtException(t, throwable)
    }

    private fun handleException(ex: Throwable?): Boolean {
        if (ex == null) {
            LOGGER.error("Exception is null!?")
            return false
        }
        // 非主執行緒發生的例外不讓APP閃退，改為回寫log
        if (Looper.getMainLooper().thread != Thread.currentThread()) {
            LOGGER.warn("blockAppCrash by uncaughtException!!")
            writeMemberErrorLog()
            return true
        }
        LOGGER.warn("contextIsNull:" + (context == null))
        val context = this.context
        // Without onAttach there are no preferences or restart, so the previous handler decides.
        if (context == null) {
            return false
        }
        val currentTime = System.currentTimeMillis()
        val crashLog = Constant.FORMAT_DATE1.format(currentTime) + "\n" + net.ku.ku.util.LogUtil.getStackTrace(ex)

        val SP = context.getSharedPreferences("KU", Context.MODE_PRIVATE)
        // commit writes synchronously, which matters because the process may be killed a few lines
        // later, before an asynchronous apply could finish.
        SP.edit()
                .putLong(CRASH_LASTTIME, currentTime)
                .putString(CRASH_LOG, crashLog)
                .commit()

        Report.addApiFailureLog("HandleException", "APPCrash:" + ex.message)

        LOGGER.error("APPCrash", ex)

        if (ex is AndroidRuntimeException) {
            LOGGER.debug("AndroidRuntimeException:{}", ex.message)
        }

        // Whole minutes, truncated: a crash 90 s after the last one gives 90000/1000/60 = 1, which
        // is under 2.
        val timeDiff = ((currentTime - lastCrashTime) / 1000 / 60).toInt()
        LOGGER.debug("timeDiff:{} crashCount:{}", timeDiff, crashCount)

        // The restart limit has been reached within the window, so the app is not relaunched
        // again.
        if (timeDiff < 2 && crashCount >= MAXCRASHCOUNT) {
            return false
        }

        // Crashes two or more minutes apart leave the count unchanged; it goes back to 0 only in
        // onAttach, once it has reached the maximum.
        if (timeDiff < 2 && crashCount < MAXCRASHCOUNT) {
            SP.edit().putInt(CRASH_REOPEN, ++crashCount)
                    .commit()
        }

        LOGGER.debug("crashCount:{} isRestartAPP:{}", crashCount, true)

        val intent = Intent()
        intent.setClass(context, StartActivity::class.java)
        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK
        val restartIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        val alarm = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The alarm fires 100 ms later, after the kill below, and relaunches StartActivity with
        // the task cleared.
        alarm.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent)
        LOGGER.info("scheduleRestart...crashCount:{}", crashCount)
        val activity = AppApplication.currentActivity().get()
        if (activity != null) {
            LOGGER.debug("currentActivity:{}", activity.localClassName)
            if (activity is MainActivityKt) {
                activity.finish()
            }
        }
        // The process ends here; the restart depends entirely on the alarm scheduled above.
        Process.killProcess(Process.myPid())
        return true
    }

    override fun onAppNotResponding(error: ANRError) {
        // This runs on the watchdog thread and only sets a flag. The next onAttach sees it and
        // uploads the log; before onAttach the context is null and nothing is stored.
        LOGGER.info("APP(pid:{}) might happen ANR", Process.myPid(), error)
        val SP = context?.getSharedPreferences("KU", Context.MODE_PRIVATE)
        SP?.edit()?.putBoolean(CRASH_POSSIBLEANR, true)?.commit()
    }

    companion object {
        //最多重開幾次
        private const val MAXCRASHCOUNT = 3
        //有前次crashLog 記錄
        private const val CRASH_LOG = "CrashHandler_CRASHLOG"
        //最後crash時間
        private const val CRASH_LASTTIME = "CrashHandler_CRASHLASTTIMEE"
        //crash重開次數
        private const val CRASH_REOPEN = "CrashHandler_CRASHREOPEN"

        private const val CRASH_POSSIBLEANR = "CrashHandler_CRASHPOSSIBLEANR"

        @JvmStatic
        val instance: CrashHandlerKt
            get() = CrashHandlerKt()

        @JvmStatic
        fun writeMemberErrorLog() {
            val deferredManager: DeferredManager = DefaultDeferredManager(JobManager.service)
            deferredManager.`when`(ReadLatestLog("log-latest.txt")).then(DonePipe<String, String, Throwable, Any> { r ->
                val apiLog = BasePresenter.ApiLog(BaseModel())
                Constant.LOGGER.debug("Going send MemberErrorLog to api")
                try {
                    //call api
                    apiLog.ApiWriteMemberErrorLog(r) as Promise<String, Throwable, Any>
                } catch (e: Throwable) {
                    DeferredObject<String, Throwable, Any>().reject(e)
                }
            })
                    .done { result -> Constant.LOGGER.info("writeMemberErrorLog done:{}", result) }
                    .fail { result ->
                        Constant.LOGGER.warn("writeMemberErrorLog onFail", result)
                        Report.addApiFailureLog("writeMemberErrorLog onFail", result.toString())
                    }
                    .always { state, resolve, reject ->
                        val message = StringBuilder()
                        // The summary uses the resolved value on success, otherwise the
                        // rejection's message.
                        if (state == Promise.State.RESOLVED) {
                            message.append("writeMemberErrorLog done:").append(resolve)
                        } else {
                            message.append("writeMemberErrorLog onFail:").append(reject?.message)
                        }
                        Report.addApiFailureLog("writeMemberErrorLog", message.toString())
                    }

        }
    }

    init {
        // The watchdog starts at construction, before onAttach, so an ANR detected before then is
        // only logged.
        anrWatchDog = ANRWatchDog().setIgnoreDebugger(true)
        anrWatchDog.setANRListener(this)
        anrWatchDog.start()
    }
}
