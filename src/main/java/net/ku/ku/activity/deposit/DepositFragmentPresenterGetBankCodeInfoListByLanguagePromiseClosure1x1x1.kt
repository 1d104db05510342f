/*
 * Passes the bank-code list request's error response to the fragment's getDataError, skipped when
 * presenter.fragment() returns null.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.data.api.response.ErrorResp

internal class DepositFragmentPresenterGetBankCodeInfoListByLanguagePromiseClosure1x1x1(private val presenter: DepositFragmentPresenter, private val errorResp: ErrorResp) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(errorResp)
    }
}
