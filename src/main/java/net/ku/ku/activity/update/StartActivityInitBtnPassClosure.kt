/*
 * Shows a short countdown on the start screen's pass label once a fade animation ends, then hides
 * the label. The activity's handler drives the countdown, and alphaOut is attached to the label as
 * it disappears.
 */
package net.ku.ku.activity.update

import android.view.View
import android.view.animation.Animation

import net.ku.ku.R

class StartActivityInitBtnPassClosure(private val activity: StartActivity, private val alphaOut: Animation) : Animation.AnimationListener {
    /**
     * Countdown state that the posted runnable shares; it is reset to 2 each time an animation
     * ends.
     */
    var pass = 0
    override fun onAnimationStart(animation: Animation) {}

    override fun onAnimationRepeat(animation: Animation) {}

    override fun onAnimationEnd(animation: Animation) {
        pass = 2
        // Counts the pass label down once per second, then hides it
        activity.mHandler.postDelayed(object : Runnable {
            override fun run() {
                // Starting from 2, the first tick (after 1 s) leaves 1 and shows the label as
                // "1s". The second tick (after 2 s) reaches 0, so the label only ever displays one
                // value before it hides.
                pass--
                if (pass > 0) {
                    val splash = String.format(activity.getString(R.string.ku_update_pass),
                        "$pass" + "s")
                    activity.tvPass.text = splash
                    // Re-posts this same runnable so the next decrement happens one second later.
                    activity.mHandler.postDelayed(this, 1000)
                } else {
                    activity.tvPass.visibility = View.INVISIBLE
                    // This branch ends the chain because nothing is re-posted.
                    activity.tvPass.animation = alphaOut
                }
            }
        }, 1000)
    }

}
