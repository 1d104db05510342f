/*
 * Function object that finds the intro control Group by id in the given video view on each call.
 */
package net.ku.sm.activity.view.beautyInroduction

import androidx.constraintlayout.widget.Group
import net.ku.sm.R

internal class BeautyIntroVideoViewGroupIntroControlClosure2(private val view: BeautyIntroVideoView) : () -> Group {
    override fun invoke(): Group = view.findViewById(R.id.sm_group_intro_control)
}
