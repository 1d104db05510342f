/*
 * Picks the fastest of several candidate base URLs by downloading a test file from each one in
 * parallel and reporting the first download that passes its checks. SpeedUtil is a singleton that
 * holds one HTTP client and one deferred manager. Each run builds a fresh SpeedTest, which starts
 * one background GET per candidate and reports a winner, an all-failed result or a 10-second
 * timeout through a listener. Winners are saved in shared preferences under the task's cache key.
 * The ban path stamps the saved winner in an internal JSON file, so later tests skip it for six
 * minutes. A queued variant runs tasks one after another on a 2-second timer.
 */
package net.ku.ku.util;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import net.ku.ku.AppApplication;
import net.ku.ku.data.api.response.GetForwardGameUrlResp;
import net.ku.ku.exception.SpeedTestException;
import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.service.newrs.KURs;
import net.ku.ku.util.fortify.Fortify;
import net.ku.ku.util.io.FileUtil;
import net.ku.ku.util.okhttp.MxOkHttp;
import net.ku.ku.value.Config;
import net.ku.ku.value.Constant;
import net.ku.ku.value.FileName;
import net.ku.ku.value.Key;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.BufferedSink;
import okio.Okio;

import org.jdeferred2.DeferredManager;
import org.jdeferred2.Promise;
import org.jdeferred2.impl.DefaultDeferredManager;

public class SpeedUtil {

    /**
     * Lazily created by getInstance; the context passed on that first call is the one kept for
     * preferences, files and resources.
     */
    private static SpeedUtil mSpeedUtil;
    private KURs mKURs;
    private Gson mGson;
    private DeferredManager mDeferredManager;
    private OkHttpClient mOkHttpClient;
    private Context mContext;
    private Timer mTimer;
    /**
     * FIFO of tasks waiting for the timer-driven runner in runSpeedTask(SpeedTask); the timer
     * thread drains it one task per free tick.
     */
    private Queue<SpeedTask> mSpeedTaskQueue;
    /**
     * True while a queued test is in flight; set by the timer tick that starts a test and cleared
     * by that test's listener, so queued tests never overlap.
     */
    private boolean mFlag;

    /**
     * Selector values for rwCache: PR reads the ban map from the file, PW writes it back; any
     * other value does nothing and returns null.
     */
    public final static int PR = 4;
    public final static int PW = 2;

    private SpeedUtil(Context context) {
        mContext = context;
        mGson = KGsonUtil.customGson;
        mKURs = KURs.getInstance(context);
        mSpeedTaskQueue = new LinkedList<>();
        mOkHttpClient = MxOkHttp.INSTANCE.getClient();
        mDeferredManager = new DefaultDeferredManager(
                JobManager.INSTANCE.getService());
    }

    public static SpeedUtil getInstance(Context context) {
        if (mSpeedUtil == null) {
            mSpeedUtil = new SpeedUtil(context);
        }
        return mSpeedUtil;
    }

    /**
     * Starts the test and returns at once; the lock only covers building and launching the
     * SpeedTest, and results arrive later on other threads.
     */
    public synchronized void runSpeedTask(SpeedTask speedTask, Speed.SpeedListener speedListener) {
        new SpeedTest(mDeferredManager, mOkHttpClient, speedTask).run(speedListener);
    }

    /**
     * Adapts the full listener to a single-value callback; fastestListener receives a URL on both
     * success and failure, because a failure still carries a randomly picked candidate.
     */
    public void runSpeedTask(SpeedTask speedTask, Speed.FastestListener fastestListener) {
        Speed.SpeedListener speedListener = new Speed.SpeedListener() {
            @Override
            public void onFailure(int id, String fastest, SpeedTestException ste) {
                Constant.LOGGER.info(
                        "[{}]KuSmart failure random:{} exception:{}",
                        id,
                        fastest,
                        ste.getMessage());
                // On failure the caller still gets the random candidate as its pick (an empty
                // string when the task had no candidates), and it is not written to preferences.
                fastestListener.onResponse(fastest);
                Report.addApiFailureLog("[" + id + "]KuSmartException", ste);
            }

            @Override
            public void onResponse(int id, String fastest, String cacheKey) {
                Constant.LOGGER.info(
                        "[{}]KuSmart response fastest:{} key:{}",
                        id,
                        fastest,
                        cacheKey);

                // Only a real winner with a non-empty key is persisted; for example the patch task
                // has an empty key, so its winner is never saved.
                if (!fastest.isEmpty() && !cacheKey.isEmpty()) {
                    MxSharedPreferences.putSpString(mContext, cacheKey, fastest);
                }

                fastestListener.onResponse(fastest);
            }
        };
        runSpeedTask(speedTask, speedListener);
    }

    /**
     * Same launch path as the synchronized runSpeedTask overload, but without taking the instance
     * lock.
     */
    public void runSpeedAndBack(SpeedTask speedTask, Speed.SpeedListener speedListener) {
        new SpeedTest(mDeferredManager, mOkHttpClient, speedTask).run(speedListener);
    }

    /**
     * Bans the currently saved winner for this task's key before testing again, so that host is
     * rejected during the new round; the finally block runs the test even if banning throws.
     */
    public void runSpeedTaskAndBan(SpeedTask speedTask, Speed.SpeedListener speedListener) {
        try {
            doCdnBan(speedTask.getCacheKey());
        } catch (Throwable t) {
            Report.addApiFailureLog("CdnBanException", t);
            Constant.LOGGER.error("CdnBanException t:{}", t.getMessage());
        } finally {
            runSpeedTask(speedTask, speedListener);
        }
    }

    /**
     * Same ban-then-test sequence as above, reporting through the single-value FastestListener
     * overload.
     */
    public void runSpeedTaskAndBan(SpeedTask speedTask, Speed.FastestListener fastestListener) {
        try {
            doCdnBan(speedTask.getCacheKey());
        } catch (Throwable t) {
            Report.addApiFailureLog("CdnBanException", t);
            Constant.LOGGER.error("CdnBanException t:{}", t.getMessage());
        } finally {
            runSpeedTask(speedTask, fastestListener);
        }
    }

    /**
     * Same ban-then-test sequence as above, but the new test goes through the queued runner
     * instead of reporting to a caller.
     */
    public void runSpeedTaskAndBan(SpeedTask speedTask) {
        try {
            doCdnBan(speedTask.getCacheKey());
        } catch (Throwable t) {
            Report.addApiFailureLog("CdnBanException", t);
            Constant.LOGGER.error("CdnBanException t:{}", t.getMessage());
        } finally {
            runSpeedTask(speedTask);
        }
    }

    /**
     * Read-modify-write of the ban map: loads it, sets the saved winner's entry to now and writes
     * the whole map back. An empty key or an unsaved winner leaves the file untouched.
     */
    private void doCdnBan(String cacheKey) {
        if (!cacheKey.isEmpty()) {
            String fastest =
                    MxSharedPreferences.getSpString(mContext, cacheKey);

            if (!fastest.isEmpty()) {
                Map<String, Long> cdnMap = rCache();
                // The key is the full saved URL string, the same form checkCdnBan later looks up,
                // and a repeat ban just refreshes the timestamp.
                cdnMap.put(fastest, System.currentTimeMillis());
                wCache(cdnMap);
            }
        }
    }

    private void wCache(Map<String, Long> cdnMap) {
        rwCache(PW, cdnMap);
    }

    /**
     * Never returns null: a missing, empty or unreadable file yields a new empty map, so callers
     * can put into it directly.
     */
    private Map<String, Long> rCache() {
        Map<String, Long> cdnMap = rwCache(PR, null);
        return (cdnMap != null) ? cdnMap : new HashMap<>();
    }

    /**
     * Synchronized so that a single read and a single write of the ban file never interleave; a
     * read returns the parsed map or null, and a write always returns null.
     */
    private synchronized Map<String, Long> rwCache(int type, Map<String, Long> cdnMap) {
        if (PR == type) {
            try {
                String cacheKeyData = MxIOKt.INSTANCE.readInternalFileBySafe(FileName.CdnBanMap.toString());

                if (!cacheKeyData.isEmpty()) {
                    Type mapType = new TypeToken<Map<String, Long>>() {
                    }.getType();
                    // The file content passes through Fortify.validJson before Gson parses it into
                    // a URL-to-epoch-millis map.
                    return mGson.fromJson(Fortify.validJson(cacheKeyData), mapType);
                }
            } catch (Throwable t) {
                Constant.LOGGER.error("CdnBanException rwCache t:{}", t.getMessage());
            }
        } else if (PW == type && cdnMap != null) {
            try {
                MxIOKt.INSTANCE.writeInternalFileBySafe(FileName.CdnBanMap.toString(), mGson.toJson(cdnMap));
            } catch (Throwable t) {
                Constant.LOGGER.error("CdnBanException rwCache t:{}", t.getMessage());
            }
        }
        return null;
    }

    /**
     * Returns true only if this exact URL string was banned less than six minutes ago; a malformed
     * URL or an unreadable file counts as not banned.
     */
    private boolean checkCdnBan(String cdn) {

        try {
            // new URL throws for a malformed string, which sends control to the catch block and
            // makes the result false.
            String host = new URL(cdn).getHost();
            Long banTime = rCache().get(cdn);

            if (banTime != null) {
                long duringTime = System.currentTimeMillis() - banTime;

                // 360000 ms is six minutes; banned at T, a check at T+300000 returns true, while a
                // check at T+400000 falls through to false, so expired entries just stop matching.
                if (duringTime < 360000){
                    return true;
                }
            }
        } catch (Throwable t) {
            Report.addApiFailureLog("CdnBanException url:" + cdn, t);
            Constant.LOGGER.error("CdnBanException url:{} t:{}", cdn, t.getMessage());
        }

        return false;
    }

    /**
     * Queues the task and ensures one daemon timer is ticking; if a timer already exists, the task
     * simply waits its turn in the queue.
     */
    public synchronized void runSpeedTask(SpeedTask speedTask) {
        mSpeedTaskQueue.offer(speedTask);

        if (mTimer != null) return;

        // Daemon timer, so a pending queue does not keep the process alive; it fires immediately
        // and then every 2000 ms.
        mTimer = new Timer(true);
        mFlag = false;

        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                // Skips this tick while the previous test has not yet reported; the flag is
                // cleared by that test's success, all-failure or 10-second timeout.
                if (mFlag) return; else mFlag = true;
                SpeedTask speedTask = null;

                // An empty queue at tick time stops and discards the timer, so the next
                // runSpeedTask call starts a new one; the poll below then yields null and resets
                // the flag.
                if (mSpeedTaskQueue.peek() == null) {
                    mTimer.cancel();
                    mTimer = null;
                }

                try {
                    speedTask = mSpeedTaskQueue.poll();
                } catch (Throwable t) {
                    Report.addApiFailureLog("KuSmartException", t);
                }

                // Nothing to run on this tick, so the flag is released and the tick ends without
                // starting a test.
                if (speedTask == null) {
                    mFlag = false;
                    return;
                }

                Speed.SpeedListener speedListener = new Speed.SpeedListener() {
                    @Override
                    public void onFailure(int id, String fastest, SpeedTestException ste) {
                        Constant.LOGGER.info(
                                "[{}]KuSmart failure random:{} exception:{}",
                                id,
                                fastest,
                                ste.getMessage());
                        mFlag = false;
                        Report.addApiFailureLog("[" + id + "]KuSmartException", ste);
                    }

                    @Override
                    public void onResponse(int id, String fastest, String cacheKey) {
                        Constant.LOGGER.info(
                                "[{}]KuSmart response fastest:{} key:{}",
                                id,
                                fastest,
                                cacheKey);

                        if (!fastest.isEmpty() && !cacheKey.isEmpty()) {
                            MxSharedPreferences.putSpString(mContext, cacheKey, fastest);
                        }

                        // Releasing the flag here lets the next tick, at most 2 s later, start the
                        // next queued task.
                        mFlag = false;
                    }
                };

                // Runs the test without waiting for it; the timer thread returns and later ticks
                // see mFlag still true until a callback resets it.
                new SpeedTest(mDeferredManager, mOkHttpClient, speedTask).run(speedListener);
            }
        };

        mTimer.schedule(timerTask, 0, 2000);
    }

    /**
     * Smart-URL test with empty game type and subtype, which only appear in the log lines.
     */
    public void runSpeedTask(GetForwardGameUrlResp resp, Speed.SmartListener smartListener) {
        runSpeedTask(resp, "", "", smartListener);
    }

    public synchronized void runSpeedTask(
            GetForwardGameUrlResp resp,
            String gameType,
            String subGameType,
            Speed.SmartListener smartListener) {

        new SpeedTest(mDeferredManager, mOkHttpClient, resp, gameType, subGameType).run(smartListener);
    }

    /**
     * Returns the JSON string array stored in the internal file, or the bundled resource array
     * when the file is absent, empty, unparsable or holds zero entries.
     */
    private synchronized String[] getCacheGroupCdn(String fileName, int resId) {
        try {
            String[] sgc = mGson.fromJson(Fortify.validJson(MxIOKt.INSTANCE.readInternalFileBySafe(fileName)), String[].class);

            if (sgc != null && sgc.length > 0) {
                return sgc;
            }
        } catch (Throwable t) {
            Constant.LOGGER.debug("KuSmartException t:{}", t.getMessage());
            Report.addApiFailureLog("KuSmartException file:" + fileName, t);
        }

        return mContext.getResources().getStringArray(resId);
    }

    /**
     * Builds the candidate list from the keys of a JSON object, read from internal storage or,
     * when that file is empty, from the same-named asset; map values are ignored.
     */
    private synchronized String[] getCacheGroupCdn(String fileName) {
        String internalJson = MxIOKt.INSTANCE.readInternalFileBySafe(fileName);

        try {
            List<String> cdnList = new ArrayList<>();
            Type mapType = new TypeToken<Map<String, String>>() {
            }.getType();
            Map<String, String> group;

            if (internalJson.isEmpty()) {
                group = mGson.fromJson(Fortify.validJson(MxIOKt.INSTANCE.readAssets(fileName)), mapType);
            } else {
                group = mGson.fromJson(Fortify.validJson(internalJson), mapType);
            }

            // Only keys become candidates; their order is whatever the parsed map's iteration
            // order is.
            for (Map.Entry<String, String> entry : group.entrySet()) {
                cdnList.add(entry.getKey());
            }

            return cdnList.toArray(new String[0]);
        } catch (Throwable t) {
            Constant.LOGGER.debug("KuSmartException t:{}", t.getMessage());
            Report.addApiFailureLog("KuSmartException file:" + fileName, t);
            // Any read or parse error gives an empty array, and SpeedTest.run then reports it as
            // InputError with code -3.
            return new String[0];
        }
    }

    /**
     * Each factory pairs a group label, a candidate list, a path and a preference key; the path is
     * appended verbatim to every candidate base URL.
     */
    public SpeedTask getKuApiSpeedTask() {
        String[] groupCdn = getCacheGroupCdn(FileName.ApiCdnList.toString());
        return new SpeedTask("KuApi", groupCdn, "/s/100kb", Key.Api.toString());
    }

    public SpeedTask getKuCsApiSpeedTask() {
        String[] groupCdn = getCacheGroupCdn(FileName.CsCdnList.toString());
        return new SpeedTask("KuCsApi", groupCdn, "/content/images/200k.png", Key.CsApi.toString());
    }

    public SpeedTask getKuPatchSpeedTask() {
        String[] groupCdn = getCacheGroupCdn(FileName.PatchCdnList.toString());
        return new SpeedTask("KuPatch", groupCdn, "/content/images/200k.png", "");
    }

    public SpeedTask getKuWebSpeedTask() {
        String[] groupCdn = getCacheGroupCdn(FileName.WebCdnList.toString());
        return new SpeedTask("KuWeb", groupCdn, "/s/100kb", Key.WebDomain.toString());
    }

    /**
     * The TS factories take their candidates from the caller instead of from a cached file.
     */
    public SpeedTask getTSBackApiSpeedTask(String[] groupCdn) {
        return new SpeedTask("TSBackApi", groupCdn, "/api/SpeedTest", Key.TS_BackupApi.toString());
    }

    public SpeedTask getTSLoginApiSpeedTask(String[] groupCdn) {
        return new SpeedTask("TSLoginApi", groupCdn, "/speed.ashx", Key.TS_LoginApi.toString());
    }

    public SpeedTask getTSApiSpeedTask(String[] groupCdn) {
        return new SpeedTask("TSApi", groupCdn, "/SpeedTest", Key.TSApi.toString());
    }

    public SpeedTask getTSLiveScoreSpeedTask(String[] groupCdn) {
        return new SpeedTask("TSLiveScoreUrl", groupCdn, "speed.ashx", Key.TSLiveScoreUrl.toString());
    }

    public SpeedTask getTSBallLiveSpeedTask(String[] groupCdn) {
        return new SpeedTask("TSBallLiveUrl", groupCdn, "/speed.ashx", Key.TSBallLiveUrl.toString());
    }

    /**
     * Inner (non-static) class, so instances are created through a SpeedUtil instance, as the
     * factories above do. A task is an immutable bundle of label, candidate bases, test path and
     * preference key.
     */
    public class SpeedTask {

        private String group;
        private String[] groupCdn;
        private String filePath;
        private String cacheKey;

        public SpeedTask(String group, String[] groupCdn, String filePath, String cacheKey) {
            this.group = group;
            this.groupCdn = groupCdn;
            this.filePath = filePath;
            this.cacheKey = cacheKey;
        }

        public String getGroup() {
            return group;
        }

        public String[] getGroupCdn() {
            return groupCdn;
        }

        public String getFilePath() {
            return filePath;
        }

        public String getCacheKey() {
            return cacheKey;
        }
    }

    /**
     * All ids passed to these callbacks are hash codes of the SpeedTask or response object, so log
     * lines from one run share a tag.
     */
    public interface Speed {
        interface SpeedListener {
            /**
             * url carries the randomly chosen fallback candidate, or an empty string when there
             * were no candidates.
             */
            void onFailure(int id, String url, SpeedTestException ste);

            void onResponse(int id, String url, String key);
        }

        interface SmartListener {
            void onFailure(int id, SpeedTestException ste);

            void onResponse(int id, String url);
        }

        interface FastestListener {
            void onResponse(String fastest);
        }
    }

    /**
     * One instance per run, never reused: its counters, timer, listener and result log belong to
     * that single test.
     */
    private class SpeedTest {

        private DeferredManager mDeferredManager;
        private OkHttpClient mOkHttpClient;
        /**
         * Cleared after the first report; every later path checks for null, so a winner, an
         * all-failure result and a timeout do not report twice.
         */
        private Speed.SpeedListener mSpeedListener;
        private Speed.SmartListener mSmartListener;
        private SpeedTask mSpeedTask;
        private String[] mGroupCdn;
        private Timer timer;
        /**
         * Counts completed successes; the probe that brings it to 1 is the winner.
         */
        private AtomicInteger doneCount;
        /**
         * Counts failed probes; when it reaches the number of candidates, the run reports
         * AllFailure.
         */
        private AtomicInteger failCount;
        /**
         * One log entry per finished probe; its size reaching the candidate count marks the end of
         * the run for the summary log.
         */
        private List<String> response;
        private GetForwardGameUrlResp mResp;
        private String mGameType;
        private String mSubGameType;

        /**
         * Constructor for the CDN-list mode, used by run(SpeedListener).
         */
        public SpeedTest(DeferredManager deferredManager,
                OkHttpClient okHttpClient,
                SpeedTask speedTask) {
            mDeferredManager = deferredManager;
            mOkHttpClient = okHttpClient;
            mSpeedTask = speedTask;
            mGroupCdn = speedTask.getGroupCdn();
        }

        /**
         * Constructor for the smart mode; it leaves mSpeedTask and mGroupCdn unset, so only
         * run(SmartListener) may be called on this instance.
         */
        public SpeedTest(DeferredManager deferredManager,
                OkHttpClient okHttpClient,
                GetForwardGameUrlResp resp,
                String gameType,
                String subGameType) {
            mDeferredManager = deferredManager;
            mOkHttpClient = okHttpClient;
            mResp = resp;
            mGameType = gameType;
            mSubGameType = subGameType;
        }

        /**
         * Steps 0 and 1 log the start and end of a CDN-list run; steps 2 and 3 log the start and
         * end of a smart run, with a fixed group label.
         */
        private void printLog(int step) {
            String group = "KuWeb";

            switch (step) {
                case 0:
                    Constant.LOGGER.info(
                            "[{}]KuSmart start group:{} groupCdn:{} path:{} key:{}",
                            mSpeedTask.hashCode(),
                            mSpeedTask.getGroup(),
                            Arrays.asList(mSpeedTask.getGroupCdn()),
                            mSpeedTask.getFilePath(),
                            mSpeedTask.getCacheKey());
                    break;
                case 1:
                    Constant.LOGGER.info(
                            "[{}]KuSmart end group:{} result:{}",
                            mSpeedTask.hashCode(),
                            mSpeedTask.getGroup(),
                            response);
                    break;
                case 2:
                    Constant.LOGGER.info(
                            "[{}]KuSmart start group:{} gameType:{} subGameType:{} redirectUrls:{} checkList:{} isCheckingSpeed:{}",
                            mResp.hashCode(),
                            group,
                            mGameType,
                            mSubGameType,
                            Arrays.asList(mResp.getRedirectUrls()),
                            Arrays.asList(mResp.getCheckList()),
                            mResp.isCheckingSpeed()
                    );
                    break;
                case 3:
                    Constant.LOGGER.info(
                            "[{}]KuSmart end group:{} gameType:{} subGameType:{} result:{}",
                            mResp.hashCode(),
                            group,
                            mGameType,
                            mSubGameType,
                            response);
                    break;
            }
        }

        public void run(Speed.SpeedListener speedListener) {
            printLog(0);
            mSpeedListener = speedListener;

            // A single candidate is reported as the winner without any network request. An empty
            // array is reported at once as a failure with code -3 and an empty URL.
            if (mGroupCdn.length == 1) {
                mSpeedListener.onResponse(mSpeedTask.hashCode(), mGroupCdn[0], mSpeedTask.getCacheKey());
                return;
            } else if (mGroupCdn.length == 0) {
                mSpeedListener.onFailure(mSpeedTask.hashCode(), "", getSpeedException("InputError", -3, new ArrayList<>()));
                return;
            } else {
                // Sized for one log entry per candidate, since every probe appends exactly one
                // line whether it succeeds or fails.
                response = new ArrayList<>(mGroupCdn.length);
            }

            // 10秒内仍未回报结果，则随机选一个cdn以超时失败回报
            timer = new Timer(true);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A timeout reports a random candidate so the caller still has a URL to use,
                    // with code -2 and the log collected so far.
                    if (mSpeedListener != null && mGroupCdn.length > 0) {
                        mSpeedListener.onFailure(
                                mSpeedTask.hashCode(),
                                mGroupCdn[(int) (Math.random() * mGroupCdn.length)],
                                getSpeedException("Timeout", -2, response));
                        mSpeedListener = null;
                    }
                }
            }, 10000);

            doneCount = new AtomicInteger(0);
            failCount = new AtomicInteger(0);

            for (int i = 0; i < mGroupCdn.length; i++) {

                String filePath = mGroupCdn[i] + mSpeedTask.getFilePath() + "?s=" + Math.random();
                final int index = i;

                getTestFile(mGroupCdn[i], filePath).done(result -> {
                    // Only the first success wins; if it arrives after the timeout has already
                    // reported, the listener is null and it is logged as a plain "done" entry.
                    if (doneCount.incrementAndGet() == 1 && mSpeedListener != null) {
                        response.add("index:" + index + " status:fastest url:" + mGroupCdn[index]);
                        mSpeedListener.onResponse(mSpeedTask.hashCode(), mGroupCdn[index], mSpeedTask.getCacheKey());
                        mSpeedListener = null;
                        // Cancelling the timer stops the 10-second timeout from firing after the
                        // winner has been reported.
                        timer.cancel();
                    } else {
                        response.add("index:" + index + " status:done url:" + mGroupCdn[index]);
                    }
                }).fail(result -> {
                    int curr = failCount.incrementAndGet();
                    if (result instanceof SpeedTestException) {
                        SpeedTestException e = (SpeedTestException) result;

                        // Code 1 comes from getTestFile's ban check, so it is logged as "ban"
                        // instead of "fail".
                        if (e.getCode() == 1) {
                            response.add(
                                    "index:" + index
                                            + " status:ban url:" + mGroupCdn[index]
                                            + " network:" + Config.isConnected()
                                            + " error:" + result.getMessage()
                            );
                        } else {
                            response.add(
                                    "index:" + index
                                            + " status:fail url:" + mGroupCdn[index]
                                            + " network:" + Config.isConnected()
                                            + " error:" + result.getMessage()
                            );
                        }
                    } else {
                        response.add(
                                "index:" + index
                                        + " status:fail url:" + mGroupCdn[index]
                                        + " network:" + Config.isConnected()
                                        + " error:" + result.getMessage()
                        );
                    }

                    // Reports only when every candidate has failed and nothing has been reported
                    // yet; the URL is again a random candidate, with code -1.
                    if (curr == mGroupCdn.length
                            && mSpeedListener != null) {
                        mSpeedListener.onFailure(
                                mSpeedTask.hashCode(),
                                mGroupCdn[(int) (Math.random() * mGroupCdn.length)],
                                getSpeedException("AllFailure", -1, response));
                        mSpeedListener = null;
                        timer.cancel();
                    }
                }).always((state, result, reject) -> {
                    // Runs after each probe's done or fail handler; the summary is logged once
                    // every candidate has added its line.
                    if (response.size() == mGroupCdn.length) {
                        printLog(1);
                    }
                });
            }
        }

        /**
         * Smart mode: probes the check-list URLs and returns the redirect URL at the same index as
         * the first successful probe.
         */
        public void run(Speed.SmartListener smartListener) {
            mSmartListener = smartListener;
            response = new ArrayList<>();
            int step = 0;

            try {
                if (mResp != null
                        && mResp.getRedirectUrls() != null
                        && mResp.getRedirectUrls().length > 0) {
                    // Speed checking needs two or more check URLs and exactly one redirect per
                    // check URL; otherwise the first redirect is returned untested. For example,
                    // redirects [r0,r1] with checks [c0] give step 1 and r0.
                    if (!mResp.isCheckingSpeed()
                            || mResp.getCheckList() == null
                            || mResp.getRedirectUrls().length <= 1
                            || mResp.getCheckList().length <= 1
                            || mResp.getRedirectUrls().length != mResp.getCheckList().length) {
                        step = 1;
                    } else {
                        step = 2;
                    }
                } else {
                    step = 0;
                }
            } catch (Throwable t) {
                Constant.LOGGER.error("SpeedTestException", t.getMessage());
                step = 0;
            }

            switch (step) {
                case 0:
                    if (mSmartListener != null) {
                        // A null response leaves no object to hash, so this fixed id tags the
                        // failure instead.
                        int id = -5999;
                        if (mResp != null) {
                            id = mResp.hashCode();
                        }
                        smartListener.onFailure(id, getSpeedException("InputError", -3, response));
                        mSmartListener = null;
                    }
                    break;
                case 1:
                    if (mSmartListener != null) {
                        mSmartListener.onResponse(mResp.hashCode(), mResp.getRedirectUrls()[0]);
                        mSmartListener = null;
                    }
                    break;
                case 2:
                    printLog(2);
                    timer = new Timer(true);
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            if (mSmartListener != null) {
                                mSmartListener.onFailure(mResp.hashCode(), getSpeedException("Timeout", -2, response));
                                mSmartListener = null;
                            }
                        }
                    }, 10000);

                    doneCount = new AtomicInteger(0);
                    failCount = new AtomicInteger(0);

                    for (int i = 0; i < mResp.getCheckList().length; i++) {
                        final int index = i;
                        // The empty base URL skips the ban check, so check-list URLs are never
                        // treated as banned.
                        getTestFile("", mResp.getCheckList()[i]).done(result -> {
                            if (doneCount.incrementAndGet() == 1 && mSmartListener != null) {
                                response.add("index:" + index + " status:fastest url:" + mResp.getCheckList()[index]);
                                // Index pairing: if check[1] finishes first, the caller receives
                                // redirect[1].
                                mSmartListener.onResponse(mResp.hashCode(), mResp.getRedirectUrls()[index]);
                                mSmartListener = null;
                                timer.cancel();
                            } else {
                                response.add("index:" + index + " status:done url:" + mResp.getCheckList()[index]);
                            }
                        }).fail(result -> {
                            int curr = failCount.incrementAndGet();

                            if (result instanceof SpeedTestException) {
                                SpeedTestException e = (SpeedTestException) result;

                                if (e.getCode() == 1) {
                                    response.add(
                                            "index:" + index
                                                    + " status:ban url:" + mResp.getCheckList()[index]
                                                    + " network:" + Config.isConnected()
                                                    + " error:" + result.getMessage()
                                    );
                                } else {
                                    response.add(
                                            "index:" + index
                                                    + " status:fail url:" + mResp.getCheckList()[index]
                                                    + " network:" + Config.isConnected()
                                                    + " error:" + result.getMessage()
                                    );
                                }
                            } else {
                                response.add(
                                        "index:" + index
                                                + " status:fail url:" + mResp.getCheckList()[index]
                                                + " network:" + Config.isConnected()
                                                + " error:" + result.getMessage()
                                );
                            }

                            // Same rule as the CDN-list mode: report AllFailure once, only when
                            // every check URL has failed and no result was given yet.
                            if (curr == mResp.getCheckList().length
                                    && mSmartListener != null) {
                                mSmartListener.onFailure(
                                        mResp.hashCode(),
                                        getSpeedException("AllFailure", -1, response));
                                mSmartListener = null;
                                timer.cancel();
                            }
                        }).always((state, result, reject) -> {
                            if (response.size() == mResp.getCheckList().length) {
                                printLog(3);
                            }
                        });
                    }

                    break;
            }
        }

        /**
         * Packs the per-probe log into the exception detail, each entry followed by a comma:
         * ["a","b"] gives "a,b,". If iterating the log throws, that throwable's message is used
         * instead.
         */
        private SpeedTestException getSpeedException(String message, int id, List<String> response) {
            StringBuilder stringBuilder = new StringBuilder();

            try {
                for (String item : response) {
                    stringBuilder.append(item).append(",");
                }
            } catch (Throwable t) {
                return new SpeedTestException(message, id, t.getMessage());
            }

            return new SpeedTestException(message, id, stringBuilder.toString());
        }

        /**
         * Plain GET carrying the app's user-agent header; execution is left to the caller.
         */
        private Call getNewCall(String cdn) {

            Request request = new Request.Builder()
                    .addHeader(Key.UserAgent.toString(), AppApplication.USERAGENT)
                    .url(cdn)
                    .get()
                    .build();

            return mOkHttpClient.newCall(request);
        }

        /**
         * Runs the probe on the deferred manager's executor. The promise resolves only for HTTP
         * 200 with an image content type and a body of at least 50000 bytes; any other outcome
         * rejects it.
         */
        private Promise<Void, Throwable, Void> getTestFile(String url, String imageUrl) {

            Callable<Void> callable = () -> {
                try {
                    // The ban check applies only when a base URL is given, matching the exact
                    // string stored by doCdnBan; the rejection carries code 1.
                    if (!url.isEmpty() && checkCdnBan(url)) {
                        throw new SpeedTestException("BanError", 1, imageUrl);
                    }

                    Response response = getNewCall(imageUrl).execute();
                    int httpCode = response.code();
                    String contentType = response.header("Content-Type");

                    if (200 == httpCode) {
                        if (contentType != null && contentType.contains("image")) {
                            // The body is written in full to a temp file, so the measured time
                            // covers the whole download, not just the headers.
                            BufferedSink sink = Okio.buffer(Okio.sink(
                                    FileUtil.createTempFile("image", ".tmp")));
                            long test = sink.writeAll(response.body().source());
                            sink.close();

                            // Bodies under 50000 bytes fail with code 4, e.g. a 20000-byte reply
                            // to a 200k image request.
                            if (test < 50000) {
                                throw new SpeedTestException(
                                        "LengthError code:" + httpCode + " number:" + test,
                                        4,
                                        imageUrl);
                            }
                        } else {
                            throw new SpeedTestException(
                                    "TypeError code:" + httpCode + " mime:" + contentType,
                                    3,
                                    imageUrl);
                        }
                    } else {
                        throw new SpeedTestException(
                                "CodeError code:" + httpCode,
                                2,
                                imageUrl);
                    }
                } catch (Throwable t) {
                    Constant.LOGGER.error("SpeedTestException", t);
                    // Rethrowing after logging is what makes the promise fail, so the fail
                    // handlers in run see the original exception.
                    throw t;
                }

                // Returning normally, with null as required for a Void callable, resolves the
                // promise as a success.
                return null;
            };

            return mDeferredManager.when(callable);
        }
    }
}
