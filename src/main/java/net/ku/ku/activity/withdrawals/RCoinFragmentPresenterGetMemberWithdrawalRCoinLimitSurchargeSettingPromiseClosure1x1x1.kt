/*
 * Passes an error response from the limit and surcharge setting request to getDataError on the
 * fragment.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp

internal class RCoinFragmentPresenterGetMemberWithdrawalRCoinLimitSurchargeSettingPromiseClosure1x1x1(private val presenter: RCoinFragmentPresenter, private val resp: ErrorResp) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(resp)
    }
}
