/*
 * Same job flow as BaseJob, but the callback is held through a WeakReference, so a job does not
 * keep its callback alive. Once the callback is collected, results and errors are dropped.
 */
package net.ku.ku.util.jobscheduler;

import java.lang.ref.WeakReference;

import net.ku.ku.util.common.Callback;

public abstract class WeakReferenceCallbackJob<R> {


    /**
     * This is null until setCallback runs, and both delivery methods dereference it, so
     * setCallback must come before runJob.
     */
    protected WeakReference<Callback<R, Throwable>> wrCallback;

    public WeakReferenceCallbackJob() {
        init();
    }

    public abstract void init();

    public abstract R doJob() throws Exception;

    public WeakReferenceCallbackJob setCallback(Callback<R, Throwable> callback) {
        this.wrCallback = new WeakReference<>(callback);
        return this;
    }

    protected void onJobResult(R result) {
        Callback callback = wrCallback.get();
        if (callback != null) {
            callback.onResult(result);
        }
    }

    protected void onJobError(Throwable throwable) {
        Callback callback = wrCallback.get();
        if (callback != null) {
            callback.onError(throwable);
        }
    }

    protected final void runJob() {
        try {
            onJobResult(doJob());
        }
        catch (Throwable throwable) {
            onJobError(throwable);
        }
    }
}
