/*
 * Sends a gift from the gift panel for the room being shown and maps the reply code to a toast,
 * the transfer dialog or a lock on donating. The request is stamped with room id, channel id and
 * mode 3. The panel closes right after the call, without waiting for the reply.
 */
package net.ku.sm.activity.view.beauty

import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.api.req.CoinType
import net.ku.sm.api.req.DonateGiftReq
import net.ku.sm.data.SmCache
import net.ku.sm.ui.sendGift.SendGiftListener
import net.ku.sm.ui.sendGift.SendGiftView
import net.ku.sm.value.SMApiCode

class BeautyRoomViewV2InitRecyclerViewClosure5x1 internal constructor(
    private val view: SendGiftView,
    private val room: BeautyRoomViewV2
) : SendGiftListener {
    override fun sendGift(req: DonateGiftReq) {
        // If schId or liveId is missing, sendGift returns before sending, so the panel stays open.
        req.roomId = room.firstLiveResp?.data?.schId?.toString() ?: return
        req.anchorChannelId = room.firstLiveResp?.data?.liveId ?: return
        req.programMode = 3
        (view.context as? LiveActivity)?.presenter?.donateGift(req, room) { code ->
            if (!room.isFirstLoadingDone || req.programMode != 3) return@donateGift
            // Only report results for the room that is still shown
            if (room.firstLiveResp?.data?.schId?.toString() != req.roomId) return@donateGift
            when (code) {
                SMApiCode.SAC0 -> room.showToastMsg(view.context.getString(R.string.sm_send_gift_success))

                // For SAC5, a SmPoint payment opens the transfer dialog, while any other coin type
                // gets the generic failure toast.
                SMApiCode.SAC5 -> if (CoinType.SmPoint.type == req.coinType) {
                    room.transferDialog?.showBaseTransferDialog()
                } else {
                    room.showToastMsg(view.context.getString(R.string.sm_send_gift_fail))
                }

                // SAC19 turns donating off in the cache and in the room, then shows a message.
                SMApiCode.SAC19 -> {
                    SmCache.setAllowDonate(false)
                    room.updateAllowDonate()
                    val activity = view.context as? LiveActivity
                    activity?.showMsg(R.string.sm_send_gift_fail_code19, false)
                }

                else -> room.showToastMsg(view.context.getString(R.string.sm_send_gift_fail))
            }
        }
        room.ivGiftClose.performClick()
    }

    override fun showTransferDialog() {
        room.transferDialog?.showBaseTransferDialog()
    }
}
