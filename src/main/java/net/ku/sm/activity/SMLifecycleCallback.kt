/*
 * Lifecycle hooks with empty default bodies, so implementers override only those they need.
 */
package net.ku.sm.activity

interface SMLifecycleCallback {

    fun onDestroy() {}

    fun onCreate() {}

    fun onResume() {}

    fun onStop() {}

    fun onPause() {}
}
