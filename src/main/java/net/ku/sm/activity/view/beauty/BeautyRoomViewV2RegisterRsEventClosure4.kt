/*
 * Gift-send listener tied to one room view that accepts a gift only when first loading is done,
 * its mode is 3 and its schId equals the first live response's schId. updateGiftStatus combines
 * that check with window attachment to pick Cancel, Wait or Loading. showGiftMsg passes matching
 * gifts to setGiftMsgDrawable, with a GiftMsgDrawableListener that reuses this check.
 */
package net.ku.sm.activity.view.beauty

import android.view.View

import net.ku.sm.activity.view.gift.SendGMListener
import net.ku.sm.activity.view.gift.SendGift
import net.ku.sm.activity.view.gift.SendGiftStatus
import net.ku.sm.activity.view.gift.setGiftMsgDrawable

class BeautyRoomViewV2RegisterRsEventClosure4 internal constructor(
    private val roomView: BeautyRoomViewV2
) : SendGMListener {
    override fun checkSchID(mode: Int, schId: Int): Boolean {
        return when {
            roomView.isFirstLoadingDone && mode == 3 -> roomView.firstLiveResp?.data?.schId == schId
            else -> false
        }
    }
    override fun updateGiftStatus(gift: SendGift): SendGiftStatus {
        return when {
            checkSchID(gift.mode, gift.schId) && roomView.isAttachedToWindow -> {
                when {
                    // Wait while the gift message view is still visible, Loading when it is not.
                    roomView.giftMsg.visibility == View.VISIBLE -> SendGiftStatus.Wait
                    else -> SendGiftStatus.Loading
                }
            }
            else -> SendGiftStatus.Cancel
        }
    }
    override fun showGiftMsg(gift: SendGift) {
        when {
            checkSchID(gift.mode, gift.schId).not() -> return
        }
        setGiftMsgDrawable(gift.giftPreview,
            roomView.ivGiftMsgIcon, roomView.lavGiftMsgAv,
            GiftMsgDrawableListener(
                roomView, this, gift
            )
        )
    }
}
