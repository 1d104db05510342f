/*
 * A BaseJob that is its own callback and runs synchronously on whatever thread calls run.
 */
package net.ku.ku.util.jobscheduler;

import net.ku.ku.util.common.Callback;

public abstract class JobRunnable<R> extends BaseJob<R> implements Runnable, Callback<R, Throwable> {

    @Override
    public void init() {
        setCallback(this);
    }

    @Override
    public final void run() {
        runJob();
    }
}
