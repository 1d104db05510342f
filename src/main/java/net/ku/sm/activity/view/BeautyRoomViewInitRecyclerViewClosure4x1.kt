/*
 * Handles sending a gift from the gift panel. It fills the room id, channel id and program mode
 * into the request. It then asks the LiveActivity presenter to donate and maps the result code to
 * a toast, the points transfer dialog or a donation ban. Closing the gift box comes right after
 * the presenter call and does not wait for the code. It is skipped only when the room or channel
 * id is missing.
 */
package net.ku.sm.activity.view

import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.api.req.CoinType
import net.ku.sm.api.req.DonateGiftReq
import net.ku.sm.data.SmCache
import net.ku.sm.ui.sendGift.SendGiftListener
import net.ku.sm.ui.sendGift.SendGiftView
import net.ku.sm.value.SMApiCode

class BeautyRoomViewInitRecyclerViewClosure4x1(private val sendGiftView: SendGiftView, private val roomView: BeautyRoomView) : SendGiftListener {

    /**
     * @see SendGiftListener.sendGift
     */
    override fun sendGift(req: DonateGiftReq) {
        // Without a schedule id or live id the method returns before any request or gift box
        // close. For example, a null firstLiveResp sends nothing and leaves the box open.
        req.roomId = roomView.firstLiveResp?.data?.schId?.toString() ?: return
        req.anchorChannelId = roomView.firstLiveResp?.data?.liveId ?: return
        req.programMode = 3
        (sendGiftView.context as? LiveActivity)?.presenter?.donateGift(req, roomView) { code ->
            when (code) {
                // Only SAC0 shows the success string.
                SMApiCode.SAC0 -> {
                    val msg = sendGiftView.context.getString(R.string.sm_send_gift_success)
                    roomView.showToastMsg(msg)
                }

                // With SmPoint coins, SAC5 opens the transfer dialog instead of a toast. Any other
                // coin type shows the generic failure.
                SMApiCode.SAC5 -> {
                    // 使用 SmPoint 時顯示點數轉換視窗
                    if (req.coinType == CoinType.SmPoint.type) {
                        roomView.transferDialog?.showBaseTransferDialog()
                    } else {
                        val msg = sendGiftView.context.getString(R.string.sm_send_gift_fail)
                        roomView.showToastMsg(msg)
                    }
                }

                // The cached flag is cleared before updateAllowDonate, so the view reads false.
                // The activity then shows the code 19 failure message.
                SMApiCode.SAC19 -> {
                    // 不能再送礼物
                    SmCache.setAllowDonate(false)
                    roomView.updateAllowDonate()
                    (sendGiftView.context as? LiveActivity)?.showMsg(
                        R.string.sm_send_gift_fail_code19,
                        false,
                    )
                }

                else -> {
                    // Every other code, including unknown ones, falls back to the generic failure
                    // toast.
                    val msg = sendGiftView.context.getString(R.string.sm_send_gift_fail)
                    roomView.showToastMsg(msg)
                }
            }
        }

        // 关闭礼物箱
        roomView.ivGiftClose?.performClick()
    }

    /**
     * @see SendGiftListener.showTransferDialog
     */
    override fun showTransferDialog() {
        // Opens the same dialog as the SAC5 SmPoint path. Nothing happens when transferDialog is
        // null.
        roomView.transferDialog?.showBaseTransferDialog()
    }
}
