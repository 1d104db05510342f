/*
 * Function object that finds the intro PlayerView by id in the given video view on each call.
 */
package net.ku.sm.activity.view.beautyInroduction

import com.google.android.exoplayer2.ui.PlayerView
import net.ku.sm.R

internal class BeautyIntroVideoViewExoIntroClosure2(private val view: BeautyIntroVideoView) : () -> PlayerView {
    override fun invoke(): PlayerView = view.findViewById(R.id.sm_exo_intro)
}
