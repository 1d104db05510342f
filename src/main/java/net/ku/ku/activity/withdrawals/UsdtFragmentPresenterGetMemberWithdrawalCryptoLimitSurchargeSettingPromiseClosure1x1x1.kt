/*
 * Holds an ErrorResp from construction and, when invoked, hands it to getDataError on the
 * presenter's current fragment, and nothing happens if fragment() returns null.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp

internal class UsdtFragmentPresenterGetMemberWithdrawalCryptoLimitSurchargeSettingPromiseClosure1x1x1(private val presenter: UsdtFragmentPresenter,
                                                                               private val resp: ErrorResp) : Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.getDataError(resp)
    }
}
