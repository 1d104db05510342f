/*
 * Function object that finds the intro FrameLayout by id in the given video view on each call.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.widget.FrameLayout
import net.ku.sm.R

internal class BeautyIntroVideoViewFlIntroClosure2(private val view: BeautyIntroVideoView) : () -> FrameLayout {
    override fun invoke(): FrameLayout = view.findViewById(R.id.sm_fl_intro)
}
