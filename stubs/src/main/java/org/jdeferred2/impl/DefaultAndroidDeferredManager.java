// Stand-in for jdeferred2's Android module (the org.jdeferred2.android aar, which no registry serves).
package org.jdeferred2.impl;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;

import org.jdeferred2.Deferred;
import org.jdeferred2.Promise;

/**
 * Stand-in for jdeferred2's Android module (not served by a registry): a DeferredManager whose
 * tasks run on the given executor and whose promises deliver their results on the main thread.
 */
public class DefaultAndroidDeferredManager extends DefaultDeferredManager {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public DefaultAndroidDeferredManager(ExecutorService executorService) {
        super(executorService);
    }

    @Override
    public <D> Promise<D, Throwable, Void> when(Callable<D> callable) {
        Deferred<D, Throwable, Void> deferred = new DeferredObject<>();
        super.when(callable)
                .done(result -> MAIN.post(() -> deferred.resolve(result)))
                .fail(error -> MAIN.post(() -> deferred.reject(error)));
        return deferred.promise();
    }
}
