/*
 * Ties a coroutine Job to a view's attachment. While the view is attached, the wrapper waits for
 * detachment and then cancels the job. A view that is not attached at construction gets its job
 * cancelled at once. Any completion, cancellation included, unregisters the listener.
 */
package net.ku.ku.module.common.jobScheduler

import android.os.Build
import android.view.View

import kotlinx.coroutines.Job
import kotlinx.coroutines.cancel

import org.slf4j.Logger
import org.slf4j.LoggerFactory

// Job that cancels itself once the given view is detached from its window.
class ViewAttachStateJob(private val view: View, private val job: Job) : View.OnAttachStateChangeListener, Job by job {

    val logger: Logger = LoggerFactory.getLogger(this::class.java)

    override fun onViewAttachedToWindow(v: View) {
    }

    override fun onViewDetachedFromWindow(v: View) {
        logger.debug("View detachedFromWindow, job will cancel now")
        job.cancel("View detachedFromWindow, job will cancel now")
        view.removeOnAttachStateChangeListener(this)
    }

    /**
     * Reads as (KitKat or newer and attached) or a non-null window token, so older APIs rely on
     * the token alone.
     */
    private val isViewAttached: Boolean
        get() = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && view.isAttachedToWindow || view.windowToken != null

    init {
        if (isViewAttached) {
            view.addOnAttachStateChangeListener(this)
        } else {
            logger.warn("View has not attached, job will cancel now")
            job.cancel("View has not attached, job will cancel now")
        }
        job.invokeOnCompletion {
            view.removeOnAttachStateChangeListener(this)
        }
    }
}
