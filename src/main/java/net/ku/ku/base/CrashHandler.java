/*
 * Process-wide crash and ANR handler. It records a crash in the "KU" SharedPreferences, schedules
 * StartActivity to restart, then kills the process, and it stops restarting after repeated quick
 * crashes. The singleton starts an ANRWatchDog when it is built, and onAttach must be called with
 * a Context before any crash. onAttach installs the handler, loads the stored count and time, and
 * uploads the latest log if the previous run left a crash log or an ANR flag. Crashes it declines
 * go to the previously installed handler.
 */
package net.ku.ku.base;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.AndroidRuntimeException;

import com.github.anrwatchdog.ANRError;
import com.github.anrwatchdog.ANRWatchDog;

import net.ku.ku.AppApplication;
import net.ku.ku.activity.main.MainActivityKt;
import net.ku.ku.activity.update.StartActivity;
import net.ku.ku.callable.ReadLatestLog;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.util.LogUtil;
import net.ku.ku.util.Report;
import net.ku.ku.value.Constant;

import org.jdeferred2.DeferredManager;
import org.jdeferred2.DonePipe;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;
import org.jdeferred2.impl.DeferredObject;

@Deprecated
public class CrashHandler implements Thread.UncaughtExceptionHandler, ANRWatchDog.ANRListener {

	/**
	 * 系統預設的UncaughtException處理類
	 */
	private Thread.UncaughtExceptionHandler uncaughtExceptionHandler;
	/**
	 * CrashHandler實例
	 */
	private static CrashHandler sInstance = new CrashHandler();
	/**
	 * Application Context
	 */
	private Context context;
	/**
	 * 最近一次 CrashCount
	 */
	private int crashCount = 0;
	/**
	 * 最後一次 Crash 的時間
	 */
	long lastCrashTime = -1;
	/**
	 * ANRWatchDog
	 */
	ANRWatchDog anrWatchDog;
	
	/**
	 * Once crashCount reaches this limit, a crash within two minutes of the previous one goes to
	 * the default handler and no restart is scheduled.
	 */
	private static final int MAXCRASHCOUNT = 3;
	private static final String CRASH_REOPEN = "CrashHandler_CRASHREOPEN";
	private static final String CRASH_LASTTIME = "CrashHandler_CRASHLASTTIMEE";
	private static final String CRASH_LOG = "CrashHandler_CRASHLOG";
	private static final String CRASH_POSSIBLEANR = "CrashHandler_CRASHPOSSIBLEANR";
	
	/**
	 * 保證只有一個CrashHandler實例
	 */
	private CrashHandler() {
		anrWatchDog = new ANRWatchDog();
		anrWatchDog.setIgnoreDebugger(true);
		anrWatchDog.setANRListener(this);
		anrWatchDog.start();
	}
	
	/**
	 * 獲取CrashHandler實例 ,單例模式
	 */
	public static CrashHandler getInstance() {
		return sInstance;
	}
	
	/**
	 * Writes back the stored count unchanged, or 0 once it has reached MAXCRASHCOUNT, and clears
	 * the log and ANR flag so they act only once. For example, a stored 3 becomes 0 in
	 * preferences, while the in-memory crashCount stays 3 for this run.
	 */
	public void onAttach(Context context) {
		this.context = context;
		uncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		SharedPreferences sp = context.getSharedPreferences("KU", Context.MODE_PRIVATE);
		crashCount = sp.getInt(CRASH_REOPEN, 0);
		lastCrashTime = sp.getLong(CRASH_LASTTIME, -1);
		String lastTimeCrashLog = sp.getString(CRASH_LOG, "");
		boolean lastTimePossibleOccurAnr = sp.getBoolean(CRASH_POSSIBLEANR, false);
		sp.edit().putInt(CRASH_REOPEN, crashCount < MAXCRASHCOUNT ? crashCount : 0).remove(CRASH_POSSIBLEANR).remove(CRASH_LOG).apply();
		
		Constant.LOGGER.info("crashCount:{} lastTimePossibleOccurAnr:{}", crashCount, lastTimePossibleOccurAnr);
		if (!lastTimeCrashLog.isEmpty() || lastTimePossibleOccurAnr) {
			writeMemberErrorLog();
		}
	}
	
	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		Report.addApiFailureLog("UncaughtException", "uncaughtException...:");
		// Only when handleException returns false does the previous handler run; on the true path
		// the process has already been killed.
		if (!handleException(ex)) {
			//如果Exception沒有處理讓系統預設的Exception處理,eatch java.lang.ThreadGroup.uncaughtException
			if (uncaughtExceptionHandler != null) {
				uncaughtExceptionHandler.uncaughtException(thread, ex);
			}
		}
	}
	
	/**
	 * 自定義錯誤處理,收集錯誤信息並重新開啟app
	 *
	 * @param ex 捕獲的 Exception 物件
	 * @return true:如果處理了該異常資訊.否則使用預設的例外處理類
	 */
	private boolean handleException(Throwable ex) {
		if (ex == null) {
			Constant.LOGGER.error("Exception is null!?");
			return false;
		}
		boolean isRestartAPP;
		long currentTime = System.currentTimeMillis();
		
		// commit() writes synchronously, so the time and stack trace are stored before the process
		// is killed below.
		StringBuilder crashLog = new StringBuilder(Constant.FORMAT_DATE1.format(currentTime));
		crashLog.append("\n").append(LogUtil.getStackTrace(ex));
		SharedPreferences sp = context.getSharedPreferences("KU", Context.MODE_PRIVATE);
		sp.edit().putLong(CRASH_LASTTIME, currentTime).putString(CRASH_LOG, crashLog.toString()).commit();
		
		Report.addApiFailureLog("HandleException", "APPCrash:" + ex.getMessage());
		Constant.LOGGER.error("APPCrash", ex);
		
		if (ex instanceof AndroidRuntimeException) {
			//An exception arose when attempting to perform an operation that should never be performed on the UI thread.
			Constant.LOGGER.debug("AndroidRuntimeException:{}", ex.getMessage());
		}
		// Whole minutes since the last crash: 150000 ms gives 150 s, then 2 min. On a first crash
		// lastCrashTime is -1, so the gap is huge.
		int timeDiff = (int) (((currentTime - lastCrashTime) / 1000) / 60);
		Constant.LOGGER.debug("timeDiff:{} crashCount:{}", timeDiff, crashCount);
		// Crashes two or more minutes apart restart without raising the count; only quick repeats
		// increment it, until the limit is reached.
		if (timeDiff < 2 && crashCount >= MAXCRASHCOUNT) {
			return false;
		} else {
			if (timeDiff < 2 && crashCount < MAXCRASHCOUNT) {
				crashCount++;
				sp.edit().putInt(CRASH_REOPEN, crashCount).commit();
			}
			isRestartAPP = true;
		}
		
		Constant.LOGGER.debug("crashCount:{} isRestartAPP:{}", crashCount, isRestartAPP);
		if (isRestartAPP) {
			Intent intent = new Intent();
			intent.setClass(context, StartActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			// The relaunch is scheduled through AlarmManager because this process is about to die;
			// without an AlarmManager the crash goes to the default handler.
			PendingIntent restartIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			if (mgr != null) {
				mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, restartIntent); // 100毫秒钟后重啟
			} else {
				return false;
			}
			Constant.LOGGER.info("scheduleRestart...crashCount:{}", crashCount);
			Activity currentActivity = AppApplication.currentActivity().get();
			if (currentActivity != null) {
				Constant.LOGGER.debug("currentActivity:{}", currentActivity.getLocalClassName());
				if (currentActivity instanceof MainActivityKt) {
					currentActivity.finish();
				}
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			return true;
		} else {
			return false;
		}
	}
	
	@Override
	public void onAppNotResponding(ANRError error) {
		// Only records a possible ANR; the next onAttach reads the flag, clears it and uploads the
		// log.
		Constant.LOGGER.info("APP(pid:{}) might happen ANR", android.os.Process.myPid(), error);
		SharedPreferences sp = context.getSharedPreferences("KU", Context.MODE_PRIVATE);
		sp.edit().putBoolean(CRASH_POSSIBLEANR, true).commit();
	}
	
	/**
	 * Static and asynchronous: on JobManager's executor it reads log-latest.txt, then pipes the
	 * text into ApiLog's upload using a fresh BaseModel.
	 */
	public static void writeMemberErrorLog() {
		DeferredManager deferredManager = new DefaultDeferredManager(JobManager.INSTANCE.getService());
		DonePipe<String, String, Throwable, Void> writeLogPipe = new DonePipe<String, String, Throwable, Void>() {
			@Override
			public Promise<String, Throwable, Void> pipeDone(String content) {
				BasePresenter.ApiLog apiLog = new BasePresenter.ApiLog(new BaseModel());
				Constant.LOGGER.debug("Going send MemberErrorLog to api");
				try {
					return apiLog.ApiWriteMemberErrorLog(content);
				} catch (Throwable e) {
					// A synchronous throw from the upload becomes a rejected promise, so it still
					// reaches the fail and always handlers.
					return new DeferredObject<String, Throwable, Void>().reject(e);
				}
			}
		};
		deferredManager.when(new ReadLatestLog("log-latest.txt"))
				.pipe(writeLogPipe)
				.done(result -> {
					Constant.LOGGER.info("writeMemberErrorLog done:{}", result);
				})
				.fail(error -> {
					Constant.LOGGER.warn("writeMemberErrorLog onFail", error);
					Report.addApiFailureLog("writeMemberErrorLog onFail", error.toString());
				})
				.always((state, result, error) -> {
					StringBuilder msgResult = new StringBuilder();
					if (Promise.State.RESOLVED == state) {
						msgResult.append("writeMemberErrorLog done:");
						msgResult.append(result);
					} else {
						msgResult.append("writeMemberErrorLog onFail:");
						msgResult.append(error.getMessage());
					}
					Report.addApiFailureLog("writeMemberErrorLog", msgResult.toString());
				});
		
	}
}
