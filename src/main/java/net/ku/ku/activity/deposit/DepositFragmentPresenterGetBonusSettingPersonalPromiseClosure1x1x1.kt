/*
 * Passes the personal bonus setting error response to the fragment's getDataError, skipped when
 * presenter.fragment() returns null.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.data.api.response.ErrorResp

internal class DepositFragmentPresenterGetBonusSettingPersonalPromiseClosure1x1x1(private val presenter: DepositFragmentPresenter, private val errorResp: ErrorResp) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(errorResp)
    }
}
