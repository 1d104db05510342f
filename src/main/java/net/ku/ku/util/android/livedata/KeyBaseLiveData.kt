package net.ku.ku.util.android.livedata

import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import net.ku.ku.util.identityHashCode
import net.ku.ku.value.Constant.LOGGER

/**
 * Holds one value and lets each view register at most one observer, keyed by the identity of the
 * view rather than by the observer instance.
 */
class KeyBaseLiveData<T>(value: T) {
    private val data: MutableLiveData<T> = MutableLiveData(value)
    // one lifecycle-bound wrapper per observed view, keyed by the view's identity hash
    private val viewKeys: MutableMap<String, ObserverWrapper> = mutableMapOf()
    // the observer registered on data for each observed view, keyed the same way
    private val dataObservers: MutableMap<String, Observer<T>> = mutableMapOf()

    fun observe(owner: LifecycleOwner, observer: ViewObserver<in T, out View>) {
        val viewKey = identityHashCode(observer.view)
        // A second observe call for the same view is ignored, so a view never receives each change
        // twice.
        if (viewKeys.containsKey(viewKey)) {
            LOGGER.debug("$viewKey has register observer.")
            return
        }

        val o = object : ObserverWrapper(owner) {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // Dropping the key once the owner is destroyed lets the same view register again
                // under a new owner.
                if (source.lifecycle.currentState == Lifecycle.State.DESTROYED) {
                    LOGGER.debug("$viewKey remove.")
                    viewKeys.remove(viewKey)
                    dataObservers.remove(viewKey)
                }
            }
        }
        viewKeys[viewKey] = o
        owner.lifecycle.addObserver(o)

        // The registered observer is wrapped in a lambda, which is kept per view so removeObserver
        // can detach it from data.
        val dataObserver = Observer<T> {
            try {
                observer.onChanged(it)
            } catch (t: Throwable) {
                LOGGER.error("error", t)
            }
        }
        dataObservers[viewKey] = dataObserver
        data.observe(owner, dataObserver)
    }

    fun removeObserver(observer: ViewObserver<in T, out View>) {
        val viewKey = identityHashCode(observer.view)
        viewKeys.remove(viewKey)?.detachObserver()
        dataObservers.remove(viewKey)?.let { data.removeObserver(it) }
    }

    /**
     * Safe from any thread; if several values are posted before the main thread runs, only the
     * last one is delivered.
     */
    fun postValue(value: T?) {
        data.postValue(value)
    }

    /**
     * Must be called on the main thread, as MutableLiveData requires.
     */
    fun setValue(value: T) {
        data.value = value
    }

    fun value(): T? = data.value
}
