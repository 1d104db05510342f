/*
 * Runs periodic background polls for the main screen and manages a reconnect loop for a KuSignalR
 * client, sending each tick to an OnTimerListener. start() builds a scheduled pool and adds five
 * fixed-delay tasks, keeping their futures so stop() can cancel them and shut the pool down.
 * startSignalR creates the client once and starts it on the JobManager service. Later calls, or a
 * switch from disconnected to connected reported by the client, arm checkSignalR's 10-second
 * restart loop. All public methods are synchronized, so start, stop and the SignalR calls never
 * interleave.
 */
package net.ku.ku.activity.main;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.ku.ku.module.common.jobScheduler.JobManager;
import net.ku.ku.util.ExecutorsUtil;
import net.ku.ku.util.KuSignalR;
import net.ku.ku.value.Constant;

public class MainTimer {

    public interface OnTimerListener {
        void onMemberBalanceInfo();

        void onCompetenceAppConfig();

        void onBlackList();

        void onLoggedInInfo();

        void checkEvery30Seconds();

        void updateMessage(boolean isShow);

        boolean isConnected();

        void onSportEntrance();
    }

    private ScheduledExecutorService mExecutor;
    private ScheduledExecutorService mExecutorForSignalR;
    private List<ScheduledFuture<?>> futures;
    private OnTimerListener impl;
    private int signalRStartCount = 0;
    private int signalRStopCount = 0;
    /**
     * Last connection state reported through changeStatue. It starts true, and stopSignalR sets it
     * back to true after stopping a disconnected client.
     */
    private boolean signalRStatus = true;
    private boolean isTimerStart = false;
    private ScheduledFuture<?> signalRFuture;
    private KuSignalR signalR;

    public MainTimer(OnTimerListener impl) {
        futures = new ArrayList<>();
        this.impl = impl;
    }

    public synchronized void startSignalR(String sessionToken) {
        Constant.LOGGER.info("KSR: startSignalR {}, {}", signalRStartCount, signalR == null);

        // A fresh executor is made on each call, so the loop can be scheduled again after
        // stopSignalR has shut the previous one down.
        mExecutorForSignalR = ExecutorsUtil.newSingleThreadScheduledExecutor();

        if (signalR == null) {
            signalR = new KuSignalR(sessionToken, new KuSignalR.OnMessageCountListener() {
                @Override
                public void updateMessage(boolean isUnReadMessage) {
                    impl.updateMessage(isUnReadMessage);
                }

                @Override
                public void changeStatue(boolean connect) {
                    // Only a change from false to true re-arms the loop. A repeated true, or any
                    // false, just records the state.
                    if (!signalRStatus && connect) {
                        //重新連線，掛載定時重連
                        checkSignalR();
                    }
                    signalRStatus = connect;
                }

                @Override
                public boolean isConnected() {
                    return impl.isConnected();
                }
            });
            // The client is started on JobManager's service rather than on the calling thread.
            JobManager.INSTANCE.getService().execute(() -> signalR.start());
        } else {
            //已有連線，掛載定時重連
            checkSignalR();
        }
    }

    /**
     * Cancels any earlier loop so only one runs, then ticks at once and every 10 seconds after
     * each run ends. While signalRStatus is true each tick restarts the client; once it is false
     * the loop cancels itself. It relies on mExecutorForSignalR being set, which startSignalR does
     * first.
     */
    private void checkSignalR()
    {
        if (signalRFuture != null)
            signalRFuture.cancel(true);
        signalRFuture = mExecutorForSignalR.scheduleWithFixedDelay(() -> {
            Constant.LOGGER.info("KSR: checkSignalR {}", signalRStatus);
            if (signalRStatus)
            {
                signalR.restart();
            }
            else
            {
                if (signalRFuture != null)
                    signalRFuture.cancel(true);
            }
        }, 0, 10, TimeUnit.SECONDS);
    }

    /**
     * Cancels the loop and shuts its executor down. The client is stopped only when its last
     * reported state was disconnected, and the status is then reset to true.
     */
    public synchronized void stopSignalR() {
        Constant.LOGGER.info("KSR: stopSignalR {}", signalRStopCount);
        if (signalRFuture != null)
            signalRFuture.cancel(true);
        if (mExecutorForSignalR != null)
            mExecutorForSignalR.shutdown();
        if (!signalRStatus) {
            signalR.stop();
            signalRStatus = true;
        }
    }

    public synchronized void start() {
        // Guard so a second start() does not add a duplicate set of tasks.
        if (isTimerStart)
            return;

        Constant.LOGGER.info("Main timer start");

        // Eight threads for five tasks, so a slow callback does not delay the other schedules.
        mExecutor = ExecutorsUtil.newScheduledThreadPool(8);

        //餘額資料
        futures.add(mExecutor.scheduleWithFixedDelay(() -> {
            // Every task checks impl for null because the constructor accepts whatever listener is
            // passed in.
            if (impl != null)
                impl.onMemberBalanceInfo();
        }, 0, 30, TimeUnit.SECONDS));

        //玩家可能戶權限應用
        futures.add(mExecutor.scheduleWithFixedDelay(() -> {
            if (impl != null)
                impl.onCompetenceAppConfig();
        }, 0, 30, TimeUnit.SECONDS));

        //黑名單與體育入口
        futures.add(mExecutor.scheduleWithFixedDelay(() -> {
            if (impl != null) {
                impl.onBlackList();
                impl.onSportEntrance();
            }
        }, 0, 30, TimeUnit.SECONDS));

        //更新登入資訊
        futures.add(mExecutor.scheduleWithFixedDelay(() -> {
            // Logged-in info is refreshed every minute; the other four tasks run every 30 seconds,
            // all starting immediately.
            if (impl != null)
                impl.onLoggedInInfo();
        }, 0, 1, TimeUnit.MINUTES));

        //需要每30秒執行的timer
        futures.add(mExecutor.scheduleWithFixedDelay(() -> {
            if (impl != null)
                impl.checkEvery30Seconds();
        }, 0, 30, TimeUnit.SECONDS));

        isTimerStart = true;
    }

    public synchronized void stop() {
        // cancel(true) also interrupts a callback that is running at that moment.
        for (ScheduledFuture<?> future : futures) {
            future.cancel(true);
        }

        // Cleared so the next start() begins with only its own five futures.
        futures.clear();

        if (mExecutor != null)
            mExecutor.shutdown();

        // Reset so start() can schedule again. stop() also works when start() never ran, because
        // futures is empty and mExecutor is null-checked.
        isTimerStart = false;
        Constant.LOGGER.info("Main timer stop");
    }
}
