/*
 * Callback that passes a single ErrorResp from the rebate withdrawals setting request to the
 * attached fragment. Nothing happens when fragment() returns null.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp

internal class WithdrawalsRebateFragmentPresenterGetWithdrawalsRebateWithdrawalsSettingPromiseClosure1x1x1(private val presenter: WithdrawalsRebateFragmentPresenterKt,
                                                                                                           private val error: ErrorResp) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.getDataError(error)
    }
}
