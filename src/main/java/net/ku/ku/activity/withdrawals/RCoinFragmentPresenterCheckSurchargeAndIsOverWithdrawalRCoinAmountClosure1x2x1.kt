/*
 * Passes the successful surcharge-check data to the fragment with the withdrawal amount read from
 * the request that was sent, so the result and its amount stay paired.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.request.CheckSurchargeAndIsOverWithdrawalCryptoAmountReq
import net.ku.ku.data.api.response.CheckSurchargeAndIsOverWithdrawalCryptoAmountResp
import net.ku.ku.data.api.response.DataResp

internal class RCoinFragmentPresenterCheckSurchargeAndIsOverWithdrawalRCoinAmountClosure1x2x1(private val presenter: RCoinFragmentPresenter, private val resp: DataResp<CheckSurchargeAndIsOverWithdrawalCryptoAmountResp>, private val req: CheckSurchargeAndIsOverWithdrawalCryptoAmountReq) : () -> Unit {
    override fun invoke() {
        // Does nothing if the fragment is gone.
        presenter.fragment()?.updateMemberWithdrawalSurcharge(resp.data, req.withdrawalAmount)
    }
}
