/*
 * Runs a reconnection check, a heartbeat and an IP lookup on a six-thread scheduled pool, calling
 * back into a KURsScheduledImpl. start creates the pool and schedules the three repeating jobs,
 * and stop cancels them and shuts the pool down. start must therefore run before getFuture or
 * stop.
 */
package net.ku.ku.service.newrs;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.ku.ku.util.ExecutorsUtil;

public class KURsScheduled {

    private KURsScheduledImpl        impl;
    private List<ScheduledFuture<?>> futures = new ArrayList<>();
    private ScheduledExecutorService mExecutor;

    KURsScheduled(KURsScheduledImpl impl) {
        this.impl = impl;
    }

    public void start() {
        mExecutor = ExecutorsUtil.newScheduledThreadPool(6);

        // A fixed delay is counted from the end of each run, so a slow reconnection never overlaps
        // itself; the first run starts at once.
        futures.add(mExecutor.scheduleWithFixedDelay(() -> {
            if (impl != null) {
                impl.onReconnection();
            }
        }, 0, 6, TimeUnit.SECONDS));

        futures.add(mExecutor.scheduleWithFixedDelay(() -> {
            if (impl != null) {
                impl.onHeartbeat();
            }
        }, 30, 30, TimeUnit.SECONDS));
        futures.add(mExecutor.scheduleWithFixedDelay(() -> {
            if (impl != null) {
                impl.onGetIP();
            }
        }, 30, 30, TimeUnit.SECONDS));
    }

    /**
     * Runs a one-shot task after 10 seconds; it is not kept in futures, so stop does not cancel
     * it.
     */
    ScheduledFuture<?> getFuture(Runnable runnable){
        return mExecutor.schedule(runnable, 10, TimeUnit.SECONDS);
    }

    public void stop() {
        for (ScheduledFuture<?> future : futures) {
            future.cancel(true);
        }
        futures.clear();
        mExecutor.shutdown();
    }

}
