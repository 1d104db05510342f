/*
 * Passes a possibly null rebate-log error to the fragment's getDataError, and does nothing without
 * a fragment.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp

class WithdrawalsRebateFragmentPresenterGetMemberWithdrawalLogRebateClosure1x1x1(
    private val presenter: WithdrawalsRebateFragmentPresenterKt,
    private val error: ErrorResp?,
    ) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.apply {
            getDataError(error)
        }
    }
}
