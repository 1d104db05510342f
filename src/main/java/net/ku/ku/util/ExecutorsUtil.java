/*
 * Creates scheduled pools that, from Lollipop on, drop cancelled tasks from the queue at once
 * instead of keeping them until their delay runs out.
 */
package net.ku.ku.util;

import android.os.Build;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class ExecutorsUtil {

    public static ScheduledExecutorService newSingleThreadScheduledExecutor() {
        return newScheduledThreadPool(1);
    }

    public static ScheduledExecutorService newScheduledThreadPool(int corePoolSize) {
        ScheduledExecutorService service = Executors.newScheduledThreadPool(corePoolSize);
        // setRemoveOnCancelPolicy exists on Android only from API 21; the cast holds because
        // Executors returns a ScheduledThreadPoolExecutor.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            ((ScheduledThreadPoolExecutor) service).setRemoveOnCancelPolicy(true);
        }
        return service;
    }

}
