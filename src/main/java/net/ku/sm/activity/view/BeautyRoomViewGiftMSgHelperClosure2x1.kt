/*
 * Gift-message timing for a BeautyRoomView. Dismissing hides the message text, icon and animation
 * view, then after 500 ms runs the show runnable, which calls doNextGiftMessage to go on to the
 * next gift message.
 */
package net.ku.sm.activity.view

import android.view.View
import net.ku.sm.activity.view.gift.GiftHelper

class BeautyRoomViewGiftMSgHelperClosure2x1(private val view: BeautyRoomView) : GiftHelper.SendGiftMsg() {
    override val dismissGiftMsgRunnable: Runnable
        get() = Runnable {
            view.giftMsg.visibility = View.GONE
            view.ivGiftMsgIcon.visibility = View.GONE
            view.lavGiftMsgAv.visibility = View.GONE
            // 延遲 0.5 秒後檢查禮物清單
            view.giftMsg.postDelayed(showGiftMsgRunnable, 500)
        }

    override val showGiftMsgRunnable: Runnable
        get() = Runnable {
            doNextGiftMessage()
        }
}
