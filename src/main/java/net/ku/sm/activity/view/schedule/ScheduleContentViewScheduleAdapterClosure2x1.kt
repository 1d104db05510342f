/*
 * Handles schedule adapter callbacks for a ScheduleContentView. It shows the empty-schedule group
 * when no entries exist. It opens the introduction view for a live id only while the hosting
 * activity displays a ScheduleView.
 */
package net.ku.sm.activity.view.schedule

import android.content.Context
import android.view.View
import net.ku.sm.activity.LiveActivity

/**
 * 接收 Item 點擊監聽事件
 */
class ScheduleContentViewScheduleAdapterClosure2x1(
    private val contentView: ScheduleContentView,
    private val context: Context
) : ScheduleAdapter.OnItemClickListener {
    override fun checkScheduleSize(hasSchedule: Boolean) {
        contentView.noScheduleGroup.visibility = if (hasSchedule) View.GONE else View.VISIBLE
    }

    override fun goIntroduction(liveId: Int) {
        // 只有在當前頁面是 ScheduleView 時才允許
        val liveActivity = context as LiveActivity
        if (liveActivity.currentView is ScheduleView) {
            contentView.viewListener?.changeToViewFull("LIVE_INDEX_BEAUTY_INTRODUCTION", liveId)
        }
    }
}
