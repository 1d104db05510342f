/*
 * Lifecycle observer base that can unregister itself from the owner it was created with.
 */
package net.ku.ku.util.android.livedata

import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

abstract class ObserverWrapper(private val owner: LifecycleOwner) : LifecycleEventObserver {
    fun detachObserver() {
        owner.lifecycle.removeObserver(this)
    }
}
