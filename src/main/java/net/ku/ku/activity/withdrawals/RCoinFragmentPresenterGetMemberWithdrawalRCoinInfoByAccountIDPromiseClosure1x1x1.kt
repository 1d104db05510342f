/*
 * Passes an error response from loading withdrawal info by account ID to the fragment's
 * getDataError.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp

internal class RCoinFragmentPresenterGetMemberWithdrawalRCoinInfoByAccountIDPromiseClosure1x1x1(private val presenter: RCoinFragmentPresenter, private val resp: ErrorResp) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(resp)
    }
}
