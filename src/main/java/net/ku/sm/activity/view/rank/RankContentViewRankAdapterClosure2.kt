/*
 * Builds the RankAdapter whose tap handler ignores taps unless the LiveActivity's current view is
 * a RankView, then asks rankContentView's viewListener to open the tapped entry's live room by
 * numeric liveId and preview.
 */
package net.ku.sm.activity.view.rank

import android.content.Context

import net.ku.sm.activity.LiveActivity

internal class RankContentViewRankAdapterClosure2(
    private val context: Context,
    private val rankContentView: RankContentView,
) : () -> RankAdapter {

    override fun invoke(): RankAdapter {
        return RankAdapter(object : RankAdapter.OnItemClickListener {

            override fun showBeautyView(data: RankData) {
                val activity = context as LiveActivity
                if (activity.currentView !is RankView) {
                    return
                }
                rankContentView.viewListener?.let { listener ->
                    listener.changeToViewByLiveId(data.liveId.toInt(), data.preview, "", false)
                }
            }
        })
    }
}
