/*
 * Runs when maintenance ends. It hides the lobby refresh and maintenance views, closes all windows
 * and dialogs, and requests data and the version again. It then checks the emoji config and tells
 * the current room view that maintenance is over.
 */
package net.ku.sm.activity

import android.view.View
import net.ku.sm.activity.view.beauty.BeautyPagerViewV2
import net.ku.sm.activity.view.sport.SportRoomView
import net.ku.sm.activity.view.talk.StickerHelper
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.extensions.ViewGroupExtensions.Companion.getCurrentView

internal class LiveActivityDoMtOverClosure1x1(private val activity: LiveActivity) : (Boolean) -> Unit {
    override fun invoke(isNormal: Boolean) {
        // 處理主要展示 View 的邏輯，將其餘主要展示 View 隱藏
        activity.lobbyGroupRefresh.visibility = View.GONE
        activity.maintainView.visibility = View.GONE

        // 關閉所有彈窗與 Dialog
        activity.dismissAllWindowAndDialog(true)
        // 執行 getDI 方法
        activity.getDI(true)
        activity.getVersion()
        StickerHelper.checkAndUpdateEmojiConfig()

        // 處理容器中的子 View
        val containerView = activity.liveRoomContainer
        // The container's current view is checked first. activity.currentView is notified only
        // when the container's view is neither BeautyPagerViewV2 nor SportRoomView, and only if it
        // implements ViewDataChange.
        when (val floatingWindow = containerView.getCurrentView()) {
            is BeautyPagerViewV2 -> {
                floatingWindow.maintainOver()
            }
            is SportRoomView -> {
                floatingWindow.maintainOver()
            }
            else -> {
                (activity.currentView as? ViewDataChange)?.maintainOver()
            }
        }
    }
}
