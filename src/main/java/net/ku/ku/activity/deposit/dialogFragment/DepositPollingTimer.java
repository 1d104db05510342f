/*
 * Runs a listener's getOrder callback again and again on a single background scheduled thread.
 * startPolling makes a new executor and schedules the callback to run at once, then pollingTime
 * seconds after each run ends. stopPolling cancels that task and shuts the executor down. Both are
 * synchronized, and isTimerStart makes a second start before a stop do nothing. setPollingTime
 * must set a positive value before startPolling, because scheduleWithFixedDelay throws
 * IllegalArgumentException for a delay of zero or less.
 */
package net.ku.ku.activity.deposit.dialogFragment;

import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.ku.ku.util.ExecutorsUtil;
import net.ku.ku.value.Constant;

class DepositPollingTimer {
    private OnTimerListener impl;
    private ScheduledExecutorService mExecutor;
    private int pollingTime = 0;
    private ScheduledFuture<?> future;
    private boolean isTimerStart = false;

    // start polling get deposit order detail
    synchronized void startPolling() {
        if (isTimerStart) {
            return;
        }
        // Drops any future and executor left from an earlier run before mExecutor is replaced.
        stopPolling();
        Constant.LOGGER.info("DepositPollingTimer start");
        mExecutor = ExecutorsUtil.newSingleThreadScheduledExecutor();
        if (future == null || future.isCancelled()) {
            future = mExecutor.scheduleWithFixedDelay(() -> {
                // Reads impl once, so the null check and the call use the same reference.
                OnTimerListener listener = impl;
                if (listener != null) {
                    listener.getOrder();
                }
            }, 0, pollingTime, TimeUnit.SECONDS);
        }
        isTimerStart = true;
    }

    // stop polling get deposit order detail
    synchronized void stopPolling() {
        if (future != null) {
            future.cancel(true);
        }
        if (mExecutor != null) {
            mExecutor.shutdown();
        }
        isTimerStart = false;
    }

    /**
     * The delay is fixed when the task is scheduled, so a new value only applies from the next
     * startPolling.
     */
    void setPollingTime(int pollingTime) {
        this.pollingTime = pollingTime;
    }

    public interface OnTimerListener {
        void getOrder();
    }

    DepositPollingTimer(OnTimerListener impl) {
        this.impl = impl;
    }

}
