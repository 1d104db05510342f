/*
 * Sequences gift messages: dismissing hides the message text, its icon and its animation view,
 * then posts the show runnable 500 ms later, and that runnable advances to the next gift message.
 */
package net.ku.sm.activity.view.beauty

import android.view.View

import net.ku.sm.activity.view.gift.GiftHelper

class BeautyRoomViewV2GiftMSgHelperClosure2x1 internal constructor(private val room: BaseBeautyRoomView) :
    GiftHelper.SendGiftMsg() {
    override val dismissGiftMsgRunnable: Runnable
        get() = Runnable {
            room.giftMsg.visibility = View.GONE
            room.ivGiftMsgIcon.visibility = View.GONE
            room.lavGiftMsgAv.visibility = View.GONE
            room.giftMsg.postDelayed(showGiftMsgRunnable, 500L)
        }

    override val showGiftMsgRunnable: Runnable
        get() = Runnable {
            doNextGiftMessage()
        }
}
