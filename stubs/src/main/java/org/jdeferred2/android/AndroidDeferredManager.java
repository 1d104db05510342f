// Stand-in for jdeferred2's Android module (the org.jdeferred2.android aar, which no registry serves).
package org.jdeferred2.android;

import java.util.concurrent.ExecutorService;

import org.jdeferred2.impl.DefaultAndroidDeferredManager;

/**
 * Stand-in for jdeferred2's Android module: tasks on the executor, results on the main thread.
 */
public class AndroidDeferredManager extends DefaultAndroidDeferredManager {

    public AndroidDeferredManager(ExecutorService executorService) {
        super(executorService);
    }
}
