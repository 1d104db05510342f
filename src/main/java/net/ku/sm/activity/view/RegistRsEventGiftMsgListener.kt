/*
 * Handles the animation callbacks from setGiftMsgDrawable to show or dismiss a gift message on the
 * room view. The start callback posts to the gift message view, rechecks through the outer
 * listener that the gift still matches the room, then fills and shows the message. The end
 * callback schedules the helper's dismiss runnable and reports that the animation has ended.
 */
package net.ku.sm.activity.view

import android.view.View

import net.ku.sm.activity.view.gift.SendGift
import net.ku.sm.activity.view.gift.SetGiftMsgDrawableListener

class RegistRsEventGiftMsgListener(val view:BeautyRoomView , val outer:BeautyRoomViewRegistRsEventClosure6,val gift: SendGift): SetGiftMsgDrawableListener {
    override fun onAnimationStart() {
                view.giftMsg.post {
                    outer.run {
                        // The room may have changed while the drawable was loading
                        if (!checkSchID(gift.mode, gift.schId)) {
                            // A gift that no longer matches ends at once with zero delay, so the
                            // dismiss and end handling still run.
                            this@RegistRsEventGiftMsgListener.onAnimationEnd(0)
                            return@post
                        }

                        view.run {
                            gift.setGiftMsg(giftMsg)
                            giftMsg.visibility = View.VISIBLE
                            checkShowOrHideGiftMsg()
                        }
                    }
                }
    }

    override fun onAnimationEnd(delayTime: Long?) {
                view.run {
                    // A null delay is treated as zero, so the message is dismissed right away.
                    giftMsg.postDelayed(giftMSgHelper.dismissGiftMsgRunnable, delayTime ?: 0L)
                    giftMSgHelper.giftAnimationEnd()
                }


    }
}
