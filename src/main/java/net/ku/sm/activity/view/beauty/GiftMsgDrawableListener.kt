/*
 * Drives the gift message banner around a gift animation. On start it posts work to the banner's
 * view: if the gift now fails checkSchID, it ends at once with zero delay. Otherwise it fills the
 * banner from the gift, makes it visible and asks the room to recheck the banner's visibility. On
 * end it schedules the helper's dismiss runnable and notifies the helper.
 */
package net.ku.sm.activity.view.beauty

import android.view.View

import net.ku.sm.activity.view.gift.SendGift
import net.ku.sm.activity.view.gift.SetGiftMsgDrawableListener

class GiftMsgDrawableListener internal constructor(
    private val roomView: BeautyRoomViewV2,
    private val sendListener: BeautyRoomViewV2RegisterRsEventClosure4,
    private val gift: SendGift
) : SetGiftMsgDrawableListener {
    override fun onAnimationStart() {
        roomView.giftMsg.post {
            if (sendListener.checkSchID(gift.mode, gift.schId).not()) {
                onAnimationEnd(0)
                return@post
            }
            roomView.giftMsg.apply {
                gift.setGiftMsg(this)
                visibility = View.VISIBLE
            }
            roomView.checkShowOrHideGiftMsg()
        }
    }
    override fun onAnimationEnd(delayTime: Long?) {
        roomView.giftMsg.postDelayed(roomView.giftMSgHelper.dismissGiftMsgRunnable, delayTime ?: 0)
        roomView.giftMSgHelper.giftAnimationEnd()
    }
}
