/*
 * Forwards the captured ErrorResp to the fragment's getDataError when invoked, and fragment() is
 * read at that moment, so a null result makes it a no-op.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp

internal class UsdtFragmentPresenterGetMemberWithdrawalCryptoInfoByAccountIDPromiseClosure1x1x1(private val presenter: UsdtFragmentPresenter,
                                                              private val resp: ErrorResp) : Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.getDataError(resp)
    }
}
