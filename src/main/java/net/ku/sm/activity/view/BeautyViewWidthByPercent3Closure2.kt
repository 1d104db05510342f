/*
 * Computes three percent of the screen width in pixels from the BeautyView's display metrics.
 */
package net.ku.sm.activity.view

import android.util.DisplayMetrics

internal class BeautyViewWidthByPercent3Closure2(private val view: BeautyView) : () -> Int {
	override fun invoke(): Int {
		val displayMetrics: DisplayMetrics = view.context.resources.displayMetrics
		// toInt truncates, so a 1080 px wide screen gives 32.4 and returns 32.
		return (displayMetrics.widthPixels * (3F / 100)).toInt()
	}
}
