/*
 * Function object that finds the intro time TextView by id in the given video view on each call.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.widget.TextView
import net.ku.sm.R

internal class BeautyIntroVideoViewTvIntroTimeClosure2(private val view: BeautyIntroVideoView) : () -> TextView {
    override fun invoke(): TextView = view.findViewById(R.id.sm_tv_intro_time)
}
