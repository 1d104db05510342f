/*
 * Passes the amount-display setting request's error response to the fragment's getDataError, and
 * stops early when presenter.fragment() returns null.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.data.api.response.ErrorResp

internal class DepositFragmentPresenterGetAmountDisplayMemberGlobalDepositSettingPromiseClosure1x1x1(private val presenter: DepositFragmentPresenter, private val errorResp: ErrorResp) : () -> Unit {
    override fun invoke() {
        val fragment = presenter.fragment() ?: return
        fragment.getDataError(errorResp)
    }
}
