/*
 * Handles gift messages for a sport room view: it checks whether a sent gift still matches the
 * room's current mode and schedule, reports whether the gift should wait, load or be cancelled,
 * and displays its message. Both updateGiftStatus and showGiftMsg check checkSchID first.
 * showGiftMsg then passes the icon and animation views to setGiftMsgDrawable, whose callbacks
 * update giftMsg on its thread and schedule the helper's dismiss runnable.
 */
package net.ku.sm.activity.view.sport

import android.view.View.GONE
import android.view.View.VISIBLE

import net.ku.sm.activity.view.gift.SendGMListener
import net.ku.sm.activity.view.gift.SendGift
import net.ku.sm.activity.view.gift.SendGiftStatus
import net.ku.sm.activity.view.gift.SetGiftMsgDrawableListener
import net.ku.sm.activity.view.gift.setGiftMsgDrawable

class SportRoomViewRegisterRsEventClosure2(private val sportRoomView: SportRoomView) : SendGMListener {

    override fun checkSchID(mode: Int, schId: Int): Boolean {
        // True only when the mode matches and firstRoomResp has data with an equal schId; a null
        // response or null data gives false.
        return mode == sportRoomView.programMode &&
            (sportRoomView.firstRoomResp?.data?.let { it.schId == schId } == true)
    }

    override fun updateGiftStatus(gift: SendGift): SendGiftStatus {
        return if (checkSchID(gift.mode, gift.schId) && sportRoomView.isAttachedToWindow) {
            // A panel that is not GONE is still in use, so the new gift waits; a GONE panel lets
            // it load.
            if (sportRoomView.giftMsg.visibility != GONE) SendGiftStatus.Wait else SendGiftStatus.Loading
        } else {
            SendGiftStatus.Cancel
        }
    }

    override fun showGiftMsg(gift: SendGift) {
        if (!checkSchID(gift.mode, gift.schId)) {
            return
        }

        setGiftMsgDrawable(
            gift.giftPreview,
            sportRoomView.ivGiftMsgIcon,
            sportRoomView.lavGiftMsgAv,
            object : SetGiftMsgDrawableListener {

                override fun onAnimationStart() {
                    val giftMsg = sportRoomView.giftMsg
                    giftMsg.post {
                        // The schedule is checked again on the posted run because the room may
                        // have changed while the drawable loaded; on a mismatch it ends at once
                        // with zero delay.
                        if (checkSchID(gift.mode, gift.schId)) {
                            gift.setGiftMsg(sportRoomView.giftMsg)
                            sportRoomView.giftMsg.visibility = VISIBLE
                        } else {
                            onAnimationEnd(0)
                        }
                    }
                }

                override fun onAnimationEnd(delayTime: Long?) {
                    sportRoomView.giftMsg.postDelayed(
                        sportRoomView.giftMSgHelper.dismissGiftMsgRunnable,
                        delayTime ?: 0L
                    )
                    sportRoomView.giftMSgHelper.giftAnimationEnd()
                }
            }
        )
    }
}
