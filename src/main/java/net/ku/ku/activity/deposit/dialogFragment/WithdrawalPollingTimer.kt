/*
 * Repeats OnTimerListener.order on one background thread. startPolling builds a new executor and
 * runs order at once, then again pollingTime seconds after each run ends. stopPolling cancels the
 * task and shuts down the executor. While started, a second start does nothing.
 */
package net.ku.ku.activity.deposit.dialogFragment

import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.TimeUnit

import net.ku.ku.util.ExecutorsUtil
import net.ku.ku.value.Constant

class WithdrawalPollingTimer(val impl: OnTimerListener) {

    interface OnTimerListener {
        fun order()
    }

    private var future: ScheduledFuture<*>? = null
    private var mExecutor: ScheduledExecutorService? = null
    private var isTimerStart = false

    /**
     * Delay in seconds between runs. scheduleWithFixedDelay rejects zero or negative delays, so
     * set a positive value before startPolling.
     */
    private var pollingTime = 0

    @Synchronized
    fun startPolling() {
        if (isTimerStart) {
            return
        }
        // Clears any leftover task and executor. The lock is reentrant, so this synchronized call
        // is allowed.
        stopPolling()
        Constant.LOGGER.info("WithdrawalPollingTimer start")
        mExecutor = ExecutorsUtil.newSingleThreadScheduledExecutor()
        if (future == null || future!!.isCancelled) {
            future = mExecutor?.scheduleWithFixedDelay(
                //polling
                { impl.order() },
                0,
                pollingTime.toLong(),
                TimeUnit.SECONDS
            )
        }
        isTimerStart = true
    }

    @Synchronized
    fun stopPolling() {
        future?.cancel(true)
        mExecutor?.shutdown()
        isTimerStart = false
    }

    /**
     * Read only by startPolling, so a new value applies from the next start.
     */
    fun setPollingTime(pollingTime: Int) {
        this.pollingTime = pollingTime
    }
}
