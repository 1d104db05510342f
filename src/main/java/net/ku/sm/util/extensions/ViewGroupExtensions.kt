/*
 * Helpers that treat a ViewGroup as a one-page container. replaceView swaps in a new child,
 * getCurrentView returns the last child, and removeAll empties and hides the group. getViewFromTag
 * builds a page view from a LiveTag string and stores the caller's object in the view's tag. It
 * also adds a listener that clears the host context's action lock each time the view is attached
 * to a window.
 */
package net.ku.sm.util.extensions

import android.view.View
import android.view.ViewGroup
import net.ku.sm.activity.ViewContract
import net.ku.sm.activity.view.BeautyView
import net.ku.sm.activity.view.LikeBeautyView
import net.ku.sm.activity.view.LiveSearchView
import net.ku.sm.activity.view.RoomBlockView
import net.ku.sm.activity.view.WatchHistoryView
import net.ku.sm.activity.view.beauty.BeautyPagerViewV2
import net.ku.sm.activity.view.beautyInroduction.BeautyIntroductionViewV2
import net.ku.sm.activity.view.giftRecord.GiftRecordView
import net.ku.sm.activity.view.maintain.MaintainView
import net.ku.sm.activity.view.privateBeautyRecord.PrivateBeautyRecord
import net.ku.sm.activity.view.rank.RankView
import net.ku.sm.activity.view.schedule.ScheduleView
import net.ku.sm.activity.view.show.ShowRoomCloseView
import net.ku.sm.activity.view.show.ShowRoomViewV2
import net.ku.sm.activity.view.show.ShowView
import net.ku.sm.activity.view.showActivity.ShowActivityRoomView
import net.ku.sm.activity.view.sport.SportRoomView
import net.ku.sm.activity.view.sport.SportView
import net.ku.sm.value.LiveTag

class ViewGroupExtensions {
    companion object {
        fun ViewGroup.removeAll() {
            removeAllViews()
            visibility = View.GONE
        }

        /**
         * Adds the new view before removing the old children by their earlier count, so the group
         * never goes empty in between. For example, with 2 children the new view lands at index 2,
         * then indices 0 and 1 are removed, leaving it alone at index 0. The group is then made
         * visible again after any removeAll.
         */
        fun ViewGroup.replaceView(view: View, isPop: Boolean = false) {
            val count = childCount
            addView(view)
            removeViews(0, count)
            visibility = View.VISIBLE
        }

        fun ViewGroup.getCurrentView(): View? {
            // The last child is the most recently added one, which after replaceView is the only
            // child.
            return if (childCount > 0) getChildAt(childCount - 1) else null
        }

        fun ViewGroup.getViewFromTag(@LiveTag page: String, objects: Any? = null): View? {
            // A null context yields null without building any view.
            return context?.let {
                // A page string with no match gives null, so the apply block below is skipped and
                // the caller gets null.
                when (page) {
                    "LIVE_INDEX_BEAUTY" -> BeautyView(it)
                    "LIVE_INDEX_LIKE" -> LikeBeautyView(it)
                    "LIVE_INDEX_BEAUTY_ROOM" -> BeautyPagerViewV2(it)
                    "LIVE_INDEX_SHOW" -> ShowView(it)
                    "LIVE_INDEX_SHOW_ACTIVITY_ROOM" -> ShowActivityRoomView(it)
                    "LIVE_INDEX_SHOW_ROOM" -> ShowRoomViewV2(it)
                    "LIVE_INDEX_SPORT" -> SportView(it)
                    "LIVE_INDEX_SPORT_ROOM" -> SportRoomView(it, null)
                    "LIVE_INDEX_SHOW_ROOM_CLOSE" -> ShowRoomCloseView(it)
                    "LIVE_INDEX_GIFT_RECORD" -> GiftRecordView(it)
                    "LIVE_INDEX_SCHEDULE" -> ScheduleView(it)
                    "LIVE_INDEX_RANK" -> RankView(it)
                    "LIVE_INDEX_BEAUTY_INTRODUCTION" -> BeautyIntroductionViewV2(it)
                    "LIVE_INDEX_MAINTAIN" -> MaintainView(it)
                    "LIVE_INDEX_SEARCH" -> LiveSearchView(it)
                    "LIVE_INDEX_PRIVATE_BEAUTY_RECORD" -> PrivateBeautyRecord(it)
                    "LIVE_INDEX_WATCH_HISTORY" -> WatchHistoryView(it)
                    "LIVE_INDEX_ROOM_BLOCK" -> RoomBlockView(it)
                    else -> null
                }?.apply {
                    // The caller's object rides on the view's tag and replaces any tag set during
                    // construction. A null argument leaves the tag null.
                    tag = objects
                    // 解除 ActionLock 機制
                    addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                        override fun onViewAttachedToWindow(v: View?) {
                            (v?.context as? ViewContract)?.apply {
                                if (isActionLock) {
                                    setActionLock(false, true)
                                }
                            }
                        }

                        override fun onViewDetachedFromWindow(v: View?) {

                        }
                    })
                }
            }
        }
    }
}
