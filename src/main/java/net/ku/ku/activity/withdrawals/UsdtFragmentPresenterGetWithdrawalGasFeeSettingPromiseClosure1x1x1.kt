/*
 * When invoked, gives the ErrorResp captured at construction to getDataError on the presenter's
 * fragment, and does nothing when fragment() returns null.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp

internal class UsdtFragmentPresenterGetWithdrawalGasFeeSettingPromiseClosure1x1x1(private val presenter: UsdtFragmentPresenter,
                                                                 private val resp: ErrorResp) : Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.getDataError(resp)
    }
}
