/*
 * Restores the held ShadowImageView to the default change background whenever invoked.
 */
package net.ku.sm.activity.view

import net.ku.sm.R
import net.ku.sm.ui.ShadowImageView

internal class BeautyViewClosure4x2(private val view: ShadowImageView) : () -> Unit {
	override fun invoke() {
		view.setImageResource(R.drawable.sm_beauty_default_change_bg)
	}
}
