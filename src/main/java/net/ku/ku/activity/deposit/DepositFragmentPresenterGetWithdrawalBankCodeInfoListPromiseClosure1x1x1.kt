/*
 * Callback that forwards the captured ErrorResp to getDataError on the presenter's fragment, and
 * does nothing when fragment() returns null.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.data.api.response.ErrorResp

internal class DepositFragmentPresenterGetWithdrawalBankCodeInfoListPromiseClosure1x1x1(private val presenter: DepositFragmentPresenter, private val resp: ErrorResp) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(resp)
    }
}
