/*
 * On invoke, if the hosting LiveActivity still shows a RankView and a viewListener exists, a
 * Popularity ranking asks the listener to open the captured entry's live room by liveId and
 * preview.
 */
package net.ku.sm.activity.view.rank

import net.ku.sm.activity.LiveActivity

internal class RankContentViewHideOrShowTop3ViewClosure1x2x1(
    private val rankTop3View: RankTop3View,
    private val rankContentView: RankContentView,
    private val rankData: RankData,
) : () -> Unit {
    override fun invoke() {
        // Only react while the rank view is still the current view
        val activity = rankTop3View.context as LiveActivity
        if (activity.currentView is RankView) {
            rankContentView.viewListener?.let { listener ->
                when (rankContentView.currentType) {
                    RankView.RankType.Popularity -> {
                        // liveId defaults to an empty string; toInt() throws NumberFormatException
                        // for that or any non-numeric id.
                        listener.changeToViewByLiveId(rankData.liveId.toInt(), rankData.preview, "", false)
                    }

                    else -> {}
                }
            }
        }
    }
}
