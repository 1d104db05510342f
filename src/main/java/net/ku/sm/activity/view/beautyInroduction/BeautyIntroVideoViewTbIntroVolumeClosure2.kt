/*
 * Function object that finds the intro volume ToggleButton by id in the given video view on each
 * call.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.widget.ToggleButton
import net.ku.sm.R

internal class BeautyIntroVideoViewTbIntroVolumeClosure2(private val view: BeautyIntroVideoView) : () -> ToggleButton {
    override fun invoke(): ToggleButton = view.findViewById(R.id.sm_tb_intro_volume)
}
