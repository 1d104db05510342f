/*
 * Wraps a message handler so that it runs only while an owning Activity or View can use it. The
 * companion's create picks a subclass by the owner's type inside a PromiseD, then attaches the
 * timeout and send-failure hooks, while removeEvent is left for the caller to set. Raw text enters
 * through invokeCb, which checks the weakly held owner and the isRestrictObjCanUse flag before
 * running lambda. lambda2 takes an object that is already decoded. Lifecycle and attach-state
 * events switch the flag, and destroy or detach calls removeEvent.
 */
package net.ku.sm.service

import android.app.Activity
import android.os.Build
import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import java.lang.ref.WeakReference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.sm.service.resp.SMWsActionMtv
import net.ku.sm.util.json.fromJson
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * fn1 receives only the payload and fn2 also receives the owner. When both are set, the lambdas
 * prefer fn2.
 */
abstract class Callback<T, P> private constructor(
    restrictLifecycle: T? = null, internal val clz: Class<P>,
    internal val fn1: ((P) -> Unit)? = null,
    internal val fn2: ((T?, P) -> Unit)? = null
) {

    companion object {

        /**
         * A single logger is shared by every subclass. Handler errors are logged here and not
         * rethrown.
         */
        private val logger: Logger = LoggerFactory.getLogger(this::class.java)

        /**
         * Constructing an Activity or View callback blocks on the main dispatcher while it
         * registers its listener.
         */
        fun <K, T> create(rType: Class<K>, stageBound: T? = null,
                          otherCb: ((K) -> Unit)? = null,
                          sBoundCb: (T.(K) -> Unit)? = null,
                          timeout: Long? = null,
                          timeoutCb: (() -> Unit)? = null,
                          sendFailCb: (() -> Unit)? = null): PromiseD<Result<Callback<*, K>>> {
            val restrictLifecycle = stageBound
            val clz = rType
            val fn1 = otherCb
            // A bound callback runs on its owner, and not once the owner is gone.
            val fn2: ((T?, K) -> Unit)? = sBoundCb?.let { cb -> { owner: T?, k: K -> owner?.cb(k) } }
            return PromiseD.of {
                // The owner's type selects the subclass. A null owner or one of any other type
                // gets a FnCb with no gating, an Activity must be a ComponentActivity or the
                // constructor throws, and a View gets a ViewCb.
                val callback = when (restrictLifecycle) {
                    null -> {
                        when {
                            // fn1 is checked first, so if both otherCb and sBoundCb are passed,
                            // only otherCb is kept.
                            fn1 != null -> FnCb(restrictLifecycle, clz, fn1)
                            fn2 != null -> FnCb(restrictLifecycle, clz, fn2 = fn2)
                            else -> FnCb(restrictLifecycle, clz)
                        }
                    }
                    is Activity -> {
                        if (restrictLifecycle !is ComponentActivity) {
                            throw RuntimeException("Need use ComponentActivity to support lifecycle!")
                        }
                        when {
                            fn1 != null -> ActivityCb(restrictLifecycle, clz, fn1)
                            fn2 != null -> ActivityCb(restrictLifecycle, clz, fn2 = fn2)
                            else -> ActivityCb(restrictLifecycle, clz)
                        }
                    }
                    is View -> {
                        when {
                            fn1 != null -> ViewCb(restrictLifecycle, clz, fn1)
                            fn2 != null -> ViewCb(restrictLifecycle, clz, fn2 = fn2)
                            else -> ViewCb(restrictLifecycle, clz)
                        }
                    }
                    else -> {
                        when {
                            fn1 != null -> FnCb(restrictLifecycle, clz, fn1)
                            fn2 != null -> FnCb(restrictLifecycle, clz, fn2 = fn2)
                            else -> FnCb(restrictLifecycle, clz)
                        }
                    }
                }
                // The hooks are set after construction, so they are the same whichever subclass
                // was built.
                callback.timeout = timeout
                callback.timeoutCb = timeoutCb
                callback.sendFailCb = sendFailCb
                callback
            }
        }
    }

    /**
     * The weak reference keeps a pending callback from holding the owner alive. Once the owner is
     * collected, get() returns null and a bound callback is skipped.
     */
    internal val restrictLifecycleWK = WeakReference(restrictLifecycle)
    /**
     * This is true when clz is SMWsActionMtv or one of its subtypes.
     */
    val actionHasMtv = SMWsActionMtv::class.java.isAssignableFrom(clz)
    /**
     * invokeCb checks this gate for Activity and View owners. FnCb sets it to true at
     * construction.
     */
    internal var isRestrictObjCanUse = false
    // Parses the raw message into clz (unless clz is String) before dispatching
    internal var lambda: ((String) -> Unit)? = when {
        fn2 != null -> { it: String ->
            try {
                // For a String target the raw text passes through unchanged; otherwise fromJson
                // decodes it into clz. If decoding fails, the error is logged and the handler is
                // not called.
                val p = if (String::class.java.isAssignableFrom(clz)) it as P
                else it.fromJson(clz) as P
                fn2.invoke(restrictLifecycleWK.get(), p)
            } catch (e: Throwable) {
                logger.error("error", e)
            }

        }
        fn1 != null -> { it: String ->
            try {
                val p = if (String::class.java.isAssignableFrom(clz)) it as P
                else it.fromJson(clz) as P
                fn1.invoke(p)
            } catch (e: Throwable) {
                logger.error("error", e)
            }

        }
        else -> null
    }

    // Dispatches an already-parsed object
    internal var lambda2: ((Any) -> Unit)? = when {
        // The cast to P is unchecked, so a mismatched object fails only when the handler uses it,
        // and that failure is logged.
        fn2 != null -> { it: Any ->
            try {
                fn2.invoke(restrictLifecycleWK.get(), it as P)
            } catch (e: Throwable) {
                logger.error("error", e)
            }

        }
        fn1 != null -> { it: Any ->
            try {
                fn1.invoke(it as P)
            } catch (e: Throwable) {
                logger.error("error", e)
            }
        }
        else -> null
    }
    internal var timeout: Long? = null
    internal var timeoutCb: (() -> Unit)? = null
    /**
     * The ActivityCb calls this on ON_DESTROY and the ViewCb on detach. Any exception it throws is
     * logged.
     */
    internal var removeEvent: (() -> Unit)? = null
    internal var sendFailCb: (() -> Unit)? = null

    /**
     * Nothing happens when no handler was supplied.
     */
    fun invokeCb(msg: String) {
        lambda?.let { lmd ->
            when (this) {
                is ActivityCb<*, *> -> {
                    // The message is delivered only while the flag is true. The observer is
                    // removed after every message whether it was delivered or not, so later
                    // lifecycle events no longer change the flag.
                    val restrictLifecycle = restrictLifecycleWK.get()
                    if (restrictLifecycle != null && restrictLifecycle is ComponentActivity) {
                        if (isRestrictObjCanUse) lmd.invoke(msg)
                        // Lifecycle observers must be removed on the main thread
                        runBlocking(Dispatchers.Main) {
                            try {
                                restrictLifecycle.lifecycle.removeObserver(this@Callback as LifecycleObserver)
                            } catch (e: Throwable) {
                                logger.warn("activity removeObserver error", e)
                            }
                        }
                    }
                }
                is ViewCb<*, *> -> {
                    // A ViewCb keeps its attach listener across messages and delivers only while
                    // the view is attached.
                    val restrictLifecycle = restrictLifecycleWK.get()
                    if (restrictLifecycle != null && restrictLifecycle is View) {
                        if (isRestrictObjCanUse) {
                            lmd.invoke(msg)
                        }
                    }
                }
                else -> {
                    // A FnCb always delivers.
                    lmd.invoke(msg)
                }
            }
        }
    }


    /**
     * A FnCb is not tied to any lifecycle.
     */
    class FnCb<T, K>(
        restrictLifecycle: T?, clz: Class<K>,
        fn1: ((K) -> Unit)? = null,
        fn2: ((T?, K) -> Unit)? = null
    ) : Callback<T, K>(restrictLifecycle, clz, fn1, fn2) {
        init {
            isRestrictObjCanUse = true
        }
    }

    /**
     * Delivery follows the ComponentActivity's lifecycle through annotated observer methods.
     */
    class ActivityCb<T, K>(
        restrictLifecycle: T?, clz: Class<K>,
        fn1: ((K) -> Unit)? = null,
        fn2: ((T?, K) -> Unit)? = null
    ) : Callback<T, K>(restrictLifecycle, clz, fn1, fn2), LifecycleObserver {

        /**
         * addObserver must run on the main thread, so the calling thread blocks until it does. The
         * flag starts true unless the activity is already destroyed. addObserver replays only the
         * events up to the current state, so an activity that is CREATED after onStop gets
         * ON_CREATE alone and stays marked usable.
         */
        init {
            when (restrictLifecycle) {
                is ComponentActivity -> {
                    runBlocking(Dispatchers.Main) {
                        if (restrictLifecycle.lifecycle.currentState != Lifecycle.State.DESTROYED) {
                            isRestrictObjCanUse = true
                        }
                        restrictLifecycle.lifecycle.addObserver(this@ActivityCb)
                    }
                }
                else -> throw RuntimeException("Type error")
            }
        }

        /**
         * The callback is usable from ON_START or ON_RESUME until the next ON_PAUSE or ON_STOP.
         */
        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        fun onStart() {
            isRestrictObjCanUse = true
        }


        @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
        fun onResume() {
            isRestrictObjCanUse = true
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
        private fun onPause() {
            isRestrictObjCanUse = false
        }


        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        private fun onStop() {
            isRestrictObjCanUse = false
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        private fun onDestroy() {
            // The flag is cleared before removeEvent runs, so a message that arrives meanwhile is
            // dropped.
            isRestrictObjCanUse = false
            try {
                removeEvent?.invoke()
            } catch (e: Throwable) {
                logger.warn("removeEvent error", e)
            }
        }
    }

    class ViewCb<T, K>(
        restrictLifecycle: T?, clz: Class<K>,
        fn1: ((K) -> Unit)? = null,
        fn2: ((T?, K) -> Unit)? = null
    ) : Callback<T, K>(restrictLifecycle, clz, fn1, fn2), View.OnAttachStateChangeListener {

        /**
         * As with the Activity, the listener is registered on the main thread and the flag
         * reflects the view's state at that moment.
         */
        init {
            when (restrictLifecycle) {
                is View -> {
                    runBlocking(Dispatchers.Main) {
                        if (isViewAttached(restrictLifecycle)) {
                            isRestrictObjCanUse = true
                        }
                        restrictLifecycle.addOnAttachStateChangeListener(this@ViewCb)
                    }
                }
                else -> throw RuntimeException("Type error")
            }
        }

        /**
         * Operator precedence makes this (API 19 or later and isAttachedToWindow) or windowToken
         * != null. Below API 19 only the window token counts.
         */
        private fun isViewAttached(view: View) = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && view.isAttachedToWindow || view.windowToken != null

        override fun onViewAttachedToWindow(v: View?) {
            isRestrictObjCanUse = true
        }

        /**
         * Detaching is final for this callback. The listener is removed, so a later reattach never
         * sets the flag again.
         */
        override fun onViewDetachedFromWindow(v: View?) {
            isRestrictObjCanUse = false
            v?.removeOnAttachStateChangeListener(this)
            try {
                removeEvent?.invoke()
            } catch (e: Throwable) {
                logger.warn("removeEvent error", e)
            }
        }
    }

}
