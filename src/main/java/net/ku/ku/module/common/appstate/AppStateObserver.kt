/*
 * Tracks whether the app is in foreground or background from activity lifecycle callbacks, so it
 * must be registered with the Application to receive them. Each callback bumps one of five
 * counters, records a per-class state and remembers the current activity; comparing the counters
 * decides foreground, visibility and a fresh process. Resume, delayed pause and stop feed a
 * private AppStateListener that stores the new state and passes each event to every registered
 * listener, catching and logging their exceptions.
 */
package net.ku.ku.module.common.appstate

import android.app.Activity
import android.app.Application
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.annotation.IntDef
import androidx.collection.ArrayMap
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.concurrent.atomic.AtomicInteger
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention
import org.slf4j.Logger
import org.slf4j.LoggerFactory

object AppStateObserver : Application.ActivityLifecycleCallbacks {
    val logger: Logger = LoggerFactory.getLogger(this::class.java)
    private val mainThreadHandler = Handler(Looper.getMainLooper())
    //Application life cycle
    private var created = 0
    private var started = 0
    private var resumed = 0
    private var paused = 0
    private var stopped = 0
    /**
     * Reset to FLAG_ACTIVITY_NEW_TASK on every restored creation, so a BROUGHT_TO_FRONT value
     * counts for one restore check only.
     */
    private val intentFlag = AtomicInteger(Intent.FLAG_ACTIVITY_NEW_TASK)
    /**
     * One entry per activity class, not per instance: a second instance of the same class replaces
     * the entry, and destroying either one removes it.
     */
    private val activityStates = ArrayMap<Class<out Activity>, AtomicInteger>()
    private var wrCurrentCallOnStartedActivity = WeakReference<Activity>(null)

    //app status
    private val applicationStates = AtomicInteger(ApplicationState.APPLACTION_RESUMED)
    private val appStateListeners = Collections.synchronizedList(mutableListOf<AppStateListener>())

    /**
     * Sits between the lifecycle callbacks and the registered listeners: onAppStateChange decides
     * whether a transition counts, stores it, then broadcasts it.
     */
    private val appStateListener = object : AppStateListener {
        override fun onAppStateChange(oldState: Int, newState: Int) {
            //oldState-> newState
            logger.debug("AppStateListener applicationStates oldState:{} newState:{}", oldState, newState)
            // RESUMED counts only when coming from PAUSED (500) or STOPED (600); applicationStates
            // starts at RESUMED (400), so the first resume at launch and any repeated resume
            // notify nobody. PAUSED and STOPED are stored and broadcast even when repeated.
            if (ApplicationState.APPLACTION_RESUMED == newState && oldState >= ApplicationState.APPLACTION_PAUSED) {
                applicationStates.set(newState)
                onAppOnBack2Resume()
                appStateChange(oldState, newState)
            } else if (ApplicationState.APPLACTION_PAUSED == newState) {
                applicationStates.set(newState)
                appStateChange(oldState, newState)
            } else if (ApplicationState.APPLACTION_STOPED == newState) {
                applicationStates.set(newState)
                onAppForeground2Background()
                appStateChange(oldState, newState)
            }
        }

        /**
         * notify observers.
         */
        private fun appStateChange(oldState: Int, newState: Int) {
            // Each listener gets its own try, so one that throws does not stop the rest.
            for (listener in appStateListeners) {
                try {
                    listener.onAppStateChange(oldState, newState)
                } catch (e: Throwable) {
                    logger.info("error", e)
                }
            }
        }

        override fun onAppOnBack2Resume() {
            logger.info("AppStateListener App resume from background.")
            for (listener in appStateListeners) {
                try {
                    listener.onAppOnBack2Resume()
                } catch (e: Throwable) {
                    logger.info("error", e)
                }
            }
        }

        override fun onAppForeground2Background() {
            logger.info("AppStateListener App may in background.")
            for (listener in appStateListeners) {
                try {
                    listener.onAppForeground2Background()
                } catch (e: Throwable) {
                    logger.info("error", e)
                }
            }
        }

        override fun onAppOnRestore(activity: Activity) {
            logger.info("AppStateListener App onRestore by system.")
            for (listener in appStateListeners) {
                try {
                    listener.onAppOnRestore(activity)
                } catch (e: Throwable) {
                    logger.info("error", e)
                }
            }
        }

        override fun onCurrentActivityChange(newCurrentActivity: Activity) {
            for (listener in appStateListeners) {
                try {
                    listener.onCurrentActivityChange(newCurrentActivity)
                } catch (e: Throwable) {
                    logger.info("error", e)
                }
            }
        }


    }

    @IntDef(flag = false, value = [ApplicationState.APPLACTION_RESUMED, ApplicationState.APPLACTION_PAUSED, ApplicationState.APPLACTION_STOPED])
    @Retention(value = AnnotationRetention.SOURCE)
    annotation class ApplicationState {
        companion object {
            /**
             * Values rise with distance from the foreground; the oldState >= APPLACTION_PAUSED
             * test depends on this order.
             */
            const val APPLACTION_RESUMED =
                    400 //app may in foreground.There may still be an activities were stopped at this stage.
            const val APPLACTION_PAUSED =
                    500
            const val APPLACTION_STOPED =
                    600 //app may in background.There may still be an activities were stat.
        }
    }


    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        logger.info("onActivityCreated activity:{}", activity.javaClass.name)
        if (null != savedInstanceState) {
            logger.info("Activity onRestore by system.")

            // getAndSet reads and resets the flag in one step. Restore is reported only when the
            // flag was BROUGHT_TO_FRONT or created, started, resumed and stopped are all still
            // zero.
            if (Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT == intentFlag.getAndSet(Intent.FLAG_ACTIVITY_NEW_TASK)
                    || isApplicationStartNewProcess()) {
                appStateListener.onAppOnRestore(activity)
            }
        }
        // The restore check must run before this increment, or the first restored activity would
        // never see zero counters.
        created++
        activityStates[activity.javaClass] = AtomicInteger(ACTIVITY_LIFECYCLE_CREATED)
    }

    override fun onActivityStarted(activity: Activity) {
        logger.info("onActivityStarted activity:{}", activity.javaClass.name)
        started++
        logger.debug("created:{} started:{} resumed:{} paused:{} stopped:{}", created, started, resumed, paused, stopped)
        // The ?. skips a class with no entry, such as one removed when another instance of it was
        // destroyed.
        activityStates[activity.javaClass]?.set(ACTIVITY_LIFECYCLE_STARTED)
        wrCurrentCallOnStartedActivity = WeakReference<Activity>(activity)
        appStateListener.onCurrentActivityChange(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        logger.info("onActivityResumed activity:{}", activity.javaClass.name)
        resumed++
        logger.debug("created:{} started:{} resumed:{} paused:{} stopped:{}", created, started, resumed, paused, stopped)
        activityStates[activity.javaClass]?.set(ACTIVITY_LIFECYCLE_RESUMED)
        // In the usual start-then-resume order onActivityStarted has already reported this
        // instance, so listeners hear again only when a different activity resumes.
        if (activity !== wrCurrentCallOnStartedActivity.get()) {
            wrCurrentCallOnStartedActivity = WeakReference<Activity>(activity)
            appStateListener.onCurrentActivityChange(activity)
        }
        appStateListener.onAppStateChange(applicationStates.get(), ApplicationState.APPLACTION_RESUMED)
    }

    override fun onActivityPaused(activity: Activity) {
        logger.info("onActivityPaused activity:{}", activity.javaClass.name)
        paused++
        logger.debug("created:{} started:{} resumed:{} paused:{} stopped:{}", created, started, resumed, paused, stopped)
        activityStates[activity.javaClass]?.set(ACTIVITY_LIFECYCLE_PAUSED)
        // The pause is judged a second later: if A pauses (paused=1) and B is then created,
        // started and resumed (resumed=2), resumed > paused keeps the app in foreground and no
        // PAUSED is sent.
        mainThreadHandler.postDelayed({
            logger.debug("created:{} started:{} resumed:{} paused:{} stopped:{}", created, started, resumed, paused, stopped)
            if (!isApplicationInForeground()) {
                appStateListener.onAppStateChange(applicationStates.get(), ApplicationState.APPLACTION_PAUSED)
            }
        }, DELAYTIME_EXECUTEONPAUSE)
    }

    val ACTIVITY_LIFECYCLE_CREATED = 0

    val ACTIVITY_LIFECYCLE_STARTED = 1

    val ACTIVITY_LIFECYCLE_RESUMED = 2

    val ACTIVITY_LIFECYCLE_PAUSED = 3

    val ACTIVITY_LIFECYCLE_STOPED = 4

    val ACTIVITY_LIFECYCLE_DESTROYED = 5

    val DELAYTIME_EXECUTEONPAUSE = 1000L

    override fun onActivityStopped(activity: Activity) {
        logger.info("onActivityStopped activity:{}", activity.javaClass.name)
        stopped++
        logger.debug("started:$started, resumed:$resumed, paused:$paused, stopped:$stopped")

        // Reset the counters once they grow large and every started activity is stopped
        if (stopped > 10000) {
            if (stopped == started) {
                val one = 1
                created = one
                started = one
                resumed = one
                paused = one
                stopped = one
            }
        }

        activityStates[activity.javaClass]?.set(ACTIVITY_LIFECYCLE_STOPED)
        // Checked at once, unlike the delayed pause check; when false, STOPED is sent and
        // onAppForeground2Background fires.
        if (!isApplicationInForeground()) {
            appStateListener.onAppStateChange(applicationStates.get(), ApplicationState.APPLACTION_STOPED)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        logger.info("activity:{}", activity.javaClass.name)
    }

    override fun onActivityDestroyed(activity: Activity) {
        logger.info("activity:{}", activity.javaClass.name)
        // Removes the entry for the whole class, even if another instance of it is still alive.
        activityStates.remove(activity.javaClass)
    }

    fun registerAppStateListener(listener: AppStateListener) {
        this.appStateListeners.add(listener)
    }

    fun isActivityResumed(clz: Class<out Activity>): Boolean {
        if (null == activityStates) {
            return false
        }
        val state = activityStates[clz]
        // True only for a tracked class whose last recorded step was resumed; an untracked class
        // gives false.
        return null != state && ACTIVITY_LIFECYCLE_RESUMED == state.get()
    }

    fun isActivityPaused(clz: Class<Activity>?): Boolean {
        if (null == activityStates) {
            return false
        }
        val state = clz?.let { activityStates[it] }
        return null != state && ACTIVITY_LIFECYCLE_PAUSED == state.get()
    }

    fun isApplicationStartNewProcess(): Boolean {
        logger.debug("created:{} started:{} resumed:{} paused:{} stopped:{}", created, started, resumed, paused, stopped)
        // paused is left out of the sum; all four being zero means no activity has yet been
        // created, started, resumed or stopped in this process.
        return created + started + resumed + stopped == 0
    }

    fun isApplicationVisible(): Boolean {
        return started > stopped
    }

    fun isApplicationInForeground(): Boolean {
        // One activity created, started and resumed gives 1,1,1,0, so resumed > paused holds; once
        // it pauses all are equal and the result is false, since stopped is not compared.
        return created > started || started > resumed || resumed > paused
    }

    fun currentActivity(): WeakReference<Activity> {
        // Wraps the current referent in a new WeakReference, so callers cannot replace the stored
        // one; it may hold null.
        return WeakReference<Activity>(wrCurrentCallOnStartedActivity.get())
    }
}
