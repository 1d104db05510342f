/*
 * Closure that forwards a successful surcharge and over-limit check to the fragment, pairing the
 * response data with the amount from the request that produced it.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.request.CheckSurchargeAndIsOverWithdrawalCryptoAmountReq
import net.ku.ku.data.api.response.CheckSurchargeAndIsOverWithdrawalCryptoAmountResp
import net.ku.ku.data.api.response.DataResp

internal class UsdtFragmentPresenterCheckSurchargeAndIsOverWithdrawalCryptoAmountClosure1x2x1(
    private val presenter: UsdtFragmentPresenter,
    private val resp: DataResp<CheckSurchargeAndIsOverWithdrawalCryptoAmountResp>,
    private val req: CheckSurchargeAndIsOverWithdrawalCryptoAmountReq
) : () -> Unit {
    override fun invoke() {
        // The amount comes from req, not resp.
        presenter.fragment()?.updateMemberWithdrawalSurcharge(resp.data, req.withdrawalAmount)
    }
}
