/*
 * Returns three percent of the context's screen width in pixels; 3E-2F is 0.03, so 720 px gives
 * 21.6, truncated to 21.
 */
package net.ku.sm.activity.view

import android.content.Context
import android.util.DisplayMetrics

internal class LikeBeautyViewWidthByPercent3Closure2(private val context: Context) : () -> Int {
	override fun invoke(): Int {
		val displayMetrics: DisplayMetrics = context.resources.displayMetrics
		return (displayMetrics.widthPixels * 3E-2F).toInt()
	}
}
