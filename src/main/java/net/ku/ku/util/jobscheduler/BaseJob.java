/*
 * Holds a strongly referenced callback and runs doJob, passing its return value to onResult or any
 * thrown Throwable to onError.
 */
package net.ku.ku.util.jobscheduler;

import net.ku.ku.util.common.Callback;

public abstract class BaseJob<R> {
    private Callback<R, Throwable> callback;

    /**
     * init runs before subclass field initializers, so it must not rely on subclass fields.
     */
    public BaseJob() {
        init();
    }

    public abstract void init();

    public abstract R doJob();

    public BaseJob setCallback(Callback<R, Throwable> callback) {
        this.callback = callback;
        return this;
    }

    protected void onJobResult(R result) {
        if (callback != null) {
            callback.onResult(result);
        }
    }

    protected void onJobError(Throwable throwable) {
        if (callback != null) {
            callback.onError(throwable);
        }
    }

    protected final void runJob() {
        try {
            // A throw from the callback's onResult is also caught here and reaches onError.
            onJobResult(doJob());
        }
        catch (Throwable throwable) {
            onJobError(throwable);
        }
    }
}
