/*
 * Function object that finds the intro play/pause background image view by id in the given
 * BeautyIntroVideoView on each invocation.
 */
package net.ku.sm.activity.view.beautyInroduction

import androidx.appcompat.widget.AppCompatImageView
import net.ku.sm.R

internal class BeautyIntroVideoViewIvIntroPlayPauseBgClosure2(private val view: BeautyIntroVideoView) : () -> AppCompatImageView {
    override fun invoke(): AppCompatImageView = view.findViewById(R.id.sm_iv_intro_play_pause_bg)
}
