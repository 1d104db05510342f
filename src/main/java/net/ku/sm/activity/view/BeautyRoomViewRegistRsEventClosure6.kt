/*
 * Decides whether a sent gift belongs to the live room this view shows, and drives its gift
 * message if it does. checkSchID is the shared gate. updateGiftStatus uses it to choose Wait,
 * Loading or Cancel. showGiftMsg uses it before loading the gift's drawable, and the
 * RegistRsEventGiftMsgListener it hands over rechecks the gate when the animation starts.
 */
package net.ku.sm.activity.view

import android.view.View

import net.ku.sm.activity.view.gift.SendGMListener
import net.ku.sm.activity.view.gift.SendGift
import net.ku.sm.activity.view.gift.SendGiftStatus
import net.ku.sm.activity.view.gift.setGiftMsgDrawable

class BeautyRoomViewRegistRsEventClosure6(val view:BeautyRoomView):SendGMListener {
    override fun checkSchID(mode: Int, schId: Int): Boolean {
                // Only mode 3 after the first load can match; a null firstLiveResp, data or schId
                // compares unequal, so the result is false.
                val isMatchLiveRoom = if (view.isFirstLoadingDone && mode == 3) {
                    val oldSchID = view.firstLiveResp?.data?.schId
                    oldSchID == schId
                } else {
                    false
                }

                return isMatchLiveRoom
    }



    override fun updateGiftStatus(gift: SendGift): SendGiftStatus {

                val isMatchLiveRoom = checkSchID(gift.mode, gift.schId)
                // The gift also needs the private background hidden and the view attached; if any
                // check fails, the result is Cancel.
                val isMatchPreview = view.ivLivePrivateBg.visibility != View.VISIBLE

                return if (isMatchLiveRoom && isMatchPreview && view.isAttachedToWindow) {
                    // A visible message means one is already showing, so the new gift waits
                    // instead of loading.
                    if (view.giftMsg.visibility == View.VISIBLE)
                        SendGiftStatus.Wait
                    else
                        SendGiftStatus.Loading
                } else
                    SendGiftStatus.Cancel

    }

    override fun showGiftMsg(gift: SendGift) {
        if (!checkSchID(gift.mode, gift.schId)) return

                setGiftMsgDrawable(gift.giftPreview, view.ivGiftMsgIcon, view.lavGiftMsgAv,  RegistRsEventGiftMsgListener(view, this@BeautyRoomViewRegistRsEventClosure6 ,gift))


    }
}
