/*
 * Runs three repeating jobs on a five-thread scheduled pool, each delegating to the impl callbacks
 * when impl is non-null. Reconnection starts immediately and repeats every 6 s, the API request
 * runs from 16 s every 16 s, and the heartbeat from 30 s every 30 s. The fixed delay is measured
 * from the end of one run to the start of the next. stop cancels the tracked jobs and shuts the
 * pool down, after which it can't accept further scheduling.
 */
package net.ku.ku.module.ts.service;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.ku.ku.util.ExecutorsUtil;

public class TSRsScheduled {

    private TSRsScheduledImpl impl;

    private final ScheduledExecutorService mExecutor = ExecutorsUtil.newScheduledThreadPool(5);
    private List<ScheduledFuture<?>> futures = new ArrayList<>();


    TSRsScheduled(TSRsScheduledImpl impl) {
        this.impl = impl;
    }

    public void start() {
        // 重連機制
        futures.add(mExecutor.scheduleWithFixedDelay(() -> {
            if (impl != null) {
                impl.onReconnection();
            }
        }, 0, 6, TimeUnit.SECONDS));


        // 心跳： 每30秒執行一次
        futures.add(mExecutor.scheduleWithFixedDelay(() -> {
            if (impl != null) {
                impl.onHeartbeat();
            }
        }, 30, 30, TimeUnit.SECONDS));


        // sendApi 第16秒開始，每16秒執行一次
        futures.add(mExecutor.scheduleWithFixedDelay(() -> {
            if (impl != null) {
                impl.onRsApiRequest();
            }
        }, 16, 16, TimeUnit.SECONDS));
    }

    /**
     * This one-shot task is not added to futures, so stop does not cancel it; the caller must keep
     * the returned future to cancel it.
     */
    ScheduledFuture<?> getFuture(Runnable runnable) {
        // 10秒後一次性執行
        return mExecutor.schedule(runnable, 10, TimeUnit.SECONDS);
    }

    public void stop() {
        for (ScheduledFuture<?> future : futures)
            future.cancel(true);
        futures.clear();
        mExecutor.shutdown();
    }

}
