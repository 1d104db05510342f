/*
 * Function object that finds the intro SeekBar by id in the given video view on each call.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.widget.SeekBar
import net.ku.sm.R

internal class BeautyIntroVideoViewSbIntroClosure2(private val view: BeautyIntroVideoView) : () -> SeekBar {
    override fun invoke(): SeekBar = view.findViewById(R.id.sm_sb_intro)
}
