/*
 * Fades a text tip in, keeps it up for a given delay, then fades it out and sets it GONE, running
 * an optional callback when the fade-out ends or is cancelled. Two 800 ms animators drive the
 * alpha. Both write their current value into tempAlpha, so openOrCloseTip can mute the tip at
 * alpha 0 while the animations keep running, and later restore the alpha they have reached.
 */
package net.ku.sm.activity.view.room

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.View

import androidx.appcompat.widget.AppCompatTextView

class RoomToastTip(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AppCompatTextView(context, attrs, defStyleAttr) {
    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    /**
     * Last alpha produced by either animator, applied when the tip is reopened.
     */
    private var tempAlpha = alpha
    private var openTip = true
    private val showAni = ValueAnimator.ofFloat(0F, 1F).apply {
        duration = 800
        addUpdateListener {
            (it.animatedValue as? Float)?.let { alphaValue ->
                tempAlpha = alphaValue
                if (openTip) {
                    alpha = alphaValue
                }
            }
        }
    }

    private val hideAni = ValueAnimator.ofFloat(1F, 0F).apply {
        duration = 800
        addUpdateListener {
            (it.animatedValue as? Float)?.let { alphaValue ->
                tempAlpha = alphaValue
                if (openTip) {
                    alpha = alphaValue
                }

                // Only the final frame of the fade-out reaches 0, so the view is removed from
                // layout once it has fully faded.
                if (alphaValue == 0F) {
                    visibility = View.GONE
                }
            }
        }
    }

    fun show(msg: String, hideDelayTime: Long, hideEvent: (() -> Unit)? = null) {
        text = msg
        show(hideDelayTime, hideEvent)
    }

    fun show(hideDelayTime: Long, hideEvent: (() -> Unit)?) {
        // Cancelling first lets the previous call's listener run its hideEvent. Removing listeners
        // afterwards leaves only this call's listener attached.
        hideAni.cancel()
        hideAni.removeAllListeners()
        // A fade-in that is already running is kept rather than restarted; an already fully
        // visible tip is not faded in again.
        if (showAni.isRunning.not() && (visibility != View.VISIBLE || alpha != 1F)) {
            showAni.cancel()
            alpha = 0F
            visibility = VISIBLE
            showAni.start()
        }
        ((showAni.duration - showAni.currentPlayTime).takeIf {
            it >= 0L
        } ?: showAni.duration).also {
            hideAni.startDelay = hideDelayTime + it
            hideAni.start()
            hideAni.addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                    // do nothing
                }

                override fun onAnimationEnd(animation: Animator) {
                    hideEvent?.invoke()
                }

                override fun onAnimationCancel(animation: Animator) {
                    hideEvent?.invoke()
                }

                override fun onAnimationRepeat(animation: Animator) {
                    // do nothing
                }
            })
        }
    }

    /**
     * Cancelling hideAni here still fires an attached listener's cancel callback, so hideEvent
     * runs.
     */
    fun hide() {
        showAni.cancel()
        hideAni.cancel()
        visibility = GONE
    }

    /**
     * Closing only forces alpha to 0; the animators keep updating tempAlpha for when the tip is
     * reopened.
     */
    fun openOrCloseTip(openTip: Boolean) {
        this.openTip = openTip
        alpha = if (openTip) {
            tempAlpha
        } else {
            0F
        }
    }
}
