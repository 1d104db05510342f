/*
 * Listens to RebateFeeDialog for WithdrawalsRebateFragmentKt, where cancel does nothing. Send
 * builds a rebate withdrawal request from the selected card, top-up point, margin and encoded
 * password, then passes it to the presenter.
 */
package net.ku.ku.activity.withdrawals.fragment

import android.util.Base64
import java.math.BigDecimal
import java.math.RoundingMode
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.request.CreateMemberWithdrawalLogRebateReq
import net.ku.ku.dialog.RebateFeeDialog

class WithdrawalsRebateFragmentOnClickRebateDialogClosure1x1x1(
    private val fragment: WithdrawalsRebateFragmentKt
) : RebateFeeDialog.OnDialogListener {
    override fun onCancel() {

    }

    override fun onSend() {
        // The point is normalised by round-tripping through a plain string, for example 100.00
        // becomes 100.
        val req = fragment.cardListView?.selectedCard?.let { selectedCard ->
            CreateMemberWithdrawalLogRebateReq(
                selectedCard.guid,
                BigDecimal(
                    fragment.selectTopUpPoint.stripTrailingZeros().toPlainString()
                ),
                if (KuCache.getInstance().rebateWithdrawalSetting.marginAmountType == 0) {
                    // With type 0, the margin is marginAmount percent of the point, keeping the
                    // product's scale. For example, 5 times 200 gives 1000, divided by 100 gives
                    // 10, and 1.5 times 33 gives 49.5, divided by 100 rounds HALF_EVEN at one
                    // decimal to 0.5.
                    BigDecimal(
                        KuCache.getInstance().rebateWithdrawalSetting.marginAmount.multiply(fragment.selectTopUpPoint)
                            .divide(BigDecimal(100), RoundingMode.HALF_EVEN)
                            .stripTrailingZeros()
                            .toPlainString()
                    )
                } else {
                    // Any other type uses marginAmount unchanged.
                    KuCache.getInstance().rebateWithdrawalSetting.marginAmount
                },
                Base64.encodeToString(
                    fragment.editWithdrawalPWD?.text.toString().toByteArray(),
                    Base64.NO_WRAP
                )
            )
        }

        // The request is null when the card list or its selected card is null, and then nothing is
        // sent.
        req?.let {
            fragment.presenter.createMemberWithdrawalLogRebate(req)
        }
    }
}
