/*
 * Computes 3% of the screen width in pixels, truncated: 1080 px gives 32.
 */
package net.ku.sm.activity.view.showActivity

internal class ShowActivityViewWidthByPercent3Closure2(private val view: ShowActivityView):(()->Int) {

    override fun invoke(): Int {
        return (view.context.resources.displayMetrics.widthPixels * (3f / 100)).toInt()
    }
}
