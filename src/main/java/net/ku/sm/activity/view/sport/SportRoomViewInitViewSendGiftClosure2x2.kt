/*
 * Turns the result code of a gift donation into user feedback. Success and other failures show a
 * toast, SAC5 depends on the coin type, and SAC19 turns off donating.
 */
package net.ku.sm.activity.view.sport

import net.ku.sm.R
import net.ku.sm.activity.LiveActivity
import net.ku.sm.api.req.CoinType
import net.ku.sm.api.req.DonateGiftReq
import net.ku.sm.data.SmCache
import net.ku.sm.value.SMApiCode

class SportRoomViewInitViewSendGiftClosure2x2(
    private val sportRoomView: SportRoomView,
    private val req: DonateGiftReq
) : (SMApiCode?) -> Unit {
    override fun invoke(code: SMApiCode?) {
        when (code) {
            SMApiCode.SAC0 -> {
                sportRoomView.showToastMsg(sportRoomView.context.getString(R.string.sm_send_gift_success))
            }
            SMApiCode.SAC5 -> {
                // Only a gift paid in SmPoint opens the transfer dialog on SAC5. If no dialog is
                // set, nothing is shown.
                if (CoinType.SmPoint.type == req.coinType) {
                    sportRoomView.transferDialog?.showBaseTransferDialog()
                } else {
                    sportRoomView.showToastMsg(sportRoomView.context.getString(R.string.sm_send_gift_fail))
                }
            }
            SMApiCode.SAC19 -> {
                // The cache flag is cleared first, then the view refreshes its donate state. The
                // message shows only when the context is a LiveActivity.
                SmCache.setAllowDonate(false)
                sportRoomView.updateAllowDonate()
                (sportRoomView.context as? LiveActivity)?.showMsg(R.string.sm_send_gift_fail_code19, false)
            }
            else -> {
                sportRoomView.showToastMsg(sportRoomView.context.getString(R.string.sm_send_gift_fail))
            }
        }
    }
}
