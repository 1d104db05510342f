/*
 * Supplies the gift-message runnables. The dismiss runnable hides the message text, animation and
 * icon, then posts the show runnable after 500 ms, which calls doNextGiftMessage.
 */
package net.ku.sm.activity.view.sport

import android.view.View
import net.ku.sm.activity.view.gift.GiftHelper

class SportRoomViewGiftMSgHelperClosure2x1(private val sportRoomView: SportRoomView) : GiftHelper.SendGiftMsg() {
    override val dismissGiftMsgRunnable: Runnable? get() {
        return Runnable {
            sportRoomView.giftMsg.visibility = View.GONE
            sportRoomView.lavGiftMsgAv.visibility = View.GONE
            sportRoomView.ivGiftMsgIcon.visibility = View.GONE
            // Each read of the getter builds a new show runnable, and that new instance is the one
            // posted here.
            sportRoomView.giftMsg.postDelayed(showGiftMsgRunnable, 500)
        }
    }

    override val showGiftMsgRunnable: Runnable? get() {
        return Runnable { doNextGiftMessage() }
    }
}
