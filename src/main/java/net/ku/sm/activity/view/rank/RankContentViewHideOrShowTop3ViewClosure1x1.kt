/*
 * On invoke, checks that the hosting LiveActivity still shows a RankView and that rankContentView
 * has a viewListener, then branches on its currentType. The cast throws ClassCastException if the
 * context is not a LiveActivity.
 */
package net.ku.sm.activity.view.rank

import net.ku.sm.activity.LiveActivity

internal class RankContentViewHideOrShowTop3ViewClosure1x1(
    private val rankTop3View: RankTop3View,
    private val rankContentView: RankContentView,
) : () -> Unit {
    override fun invoke() {
        // Only react while the rank view is still the current view
        val activity = rankTop3View.context as LiveActivity
        if (activity.currentView is RankView && rankContentView.viewListener != null
        ) {
            when (rankContentView.currentType) {
                RankView.RankType.Popularity -> {
                }

                else -> {}
            }
        }
    }
}
