/*
 * Queues work to run once the app comes back to the front. addJob wraps each Runnable or lambda in
 * an AppBackgroundDelayJob and adds it to a shared list under a lock. The ON_RESUME callback calls
 * doJobs, which posts each job not yet run to the main thread while AppStateObserver reports the
 * app in foreground. Nothing runs unless this object is registered on a lifecycle that delivers
 * ON_RESUME.
 */
package net.ku.ku.module.common.appstate

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * get notified when app coming back
 */
object AppBackgroundObserver : LifecycleObserver {
    val logger: Logger = LoggerFactory.getLogger(this::class.java)
    private val mainThreadHandler = Handler(Looper.getMainLooper())
    /**
     * Shared between addJob callers and doJobs; writes to it are made while holding its own lock.
     */
    private val jobs = mutableListOf<AppBackgroundDelayJob>()

    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    fun onCreate() {
        logger.debug("onCreate...")

    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    fun onStart() {
        logger.debug("onStart...")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    fun onResume() {
        logger.debug("onResume...")
        doJobs()
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    fun onPause() {
        logger.debug("onPause...")
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    fun onStop() {
        logger.debug("onStop...")
    }

    fun addJob(runnable: Runnable) {
        logger.debug("addJob...")
        //add latest jobs to execute queued
        synchronized(jobs) {
            jobs.add(AppBackgroundDelayJob(runnable))
        }
    }

    fun addJob(lambda: () -> Unit) {
        logger.debug("addJob...")
        //add latest jobs to execute queued
        synchronized(jobs) {
            jobs.add(AppBackgroundDelayJob(Runnable(lambda)))
        }
    }

    // Posts pending jobs while the app is in foreground and drops the ones already run
    private fun doJobs() {
        if (jobs.isNotEmpty()) {
            logger.debug("check exist jobs:{}", jobs.size)
            // Iterating a copy lets addJob append to the list while this pass runs.
            val snapshot = jobs.toTypedArray()
            val needRemoveList = mutableListOf<AppBackgroundDelayJob>()
            for (job in snapshot) {
                if (!job.wasRun) {
                    logger.error("isApplicationInForeground:{}",AppStateObserver.isApplicationInForeground())
                    if (AppStateObserver.isApplicationInForeground()) {
                        // Foreground is checked again when the post executes, since the app may
                        // have left the foreground before the main thread reaches it; a job that
                        // throws is logged, not rethrown.
                        mainThreadHandler.post {
                            if (AppStateObserver.isApplicationInForeground()) {
                                try {
                                    logger.debug("doJob")
                                    job.run()
                                } catch (e: Throwable) {
                                    logger.warn(
                                        "execute job(background received) error when app onResume",
                                        e
                                    )
                                }
                                logger.debug("execute job(background received) done")
                            }
                        }
                    } else {
                        // The loop stops at the first pending job met while the app is not in
                        // foreground; that job and every later one, including ones already run,
                        // wait for the next resume.
                        break
                    }
                } else {
                    // A job posted in this same pass is removed only by a later pass that finds
                    // its wasRun set.
                    needRemoveList.add(job)
                }
            }
            synchronized(jobs) {
                jobs.removeAll(needRemoveList)
            }
        }
        logger.debug("check jobs done. Remaining:{}", jobs.size)
    }
}
