/*
 * Function object that finds the intro close ImageView by id in the given video view on each call.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.widget.ImageView
import net.ku.sm.R

internal class BeautyIntroVideoViewIvIntroCloseClosure2(private val view: BeautyIntroVideoView) : () -> ImageView {
    override fun invoke(): ImageView = view.findViewById(R.id.sm_iv_intro_close)
}
