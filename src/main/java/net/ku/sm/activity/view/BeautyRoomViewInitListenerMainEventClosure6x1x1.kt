/*
 * Hides several room overlays in one pass: the pager's hot list, the input list, the gift window,
 * the gift group and the donation ranking.
 */
package net.ku.sm.activity.view

import android.view.View

internal class BeautyRoomViewInitListenerMainEventClosure6x1x1(private val roomView: BeautyRoomView) : () -> Unit {
    override fun invoke() {
        roomView.beautyPagerView?.closeRvHot(true)
        // 收合输入列表
        roomView.checkToShowInputList(null)
        // 送禮物視窗
        roomView.sendGiftView.visibility = View.GONE
        // INVISIBLE keeps the gift group's layout space, while GONE above removes the gift window
        // from layout.
        roomView.groupGift.visibility = View.INVISIBLE
        roomView.rankDonate.close()
    }
}
