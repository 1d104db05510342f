// Stand-in for jdeferred2's Android module (the org.jdeferred2.android aar, which no registry serves).
package org.jdeferred2.android;

import org.jdeferred2.AlwaysCallback;

/**
 * Stand-in for jdeferred2's Android module: an always-callback that names its execution scope.
 * DefaultAndroidDeferredManager delivers every result on the main thread.
 */
public interface AndroidAlwaysCallback<D, F> extends AlwaysCallback<D, F> {
    AndroidExecutionScope getExecutionScope();
}
