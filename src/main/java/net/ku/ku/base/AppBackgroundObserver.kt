/*
 * Deprecated singleton lifecycle observer that declares no callbacks, so it reacts to nothing.
 */
package net.ku.ku.base

import androidx.lifecycle.LifecycleObserver

@Deprecated("改用common_aar的")
object AppBackgroundObserver : LifecycleObserver
