/*
 * Invoked as a plain function, it shows resp's error message in the presenter's fragment and does
 * nothing when fragment() returns null.
 */
package net.ku.ku.activity.deposit.fragment

import net.ku.ku.data.api.response.ErrorResp

internal class DepositDetailIdFragmentPresenterCreateOnlinePayLogClosure1x1x1 (private val presenter: DepositDetailIdFragmentPresenter, private val resp: ErrorResp) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.showErrorDialog(resp.error.message)
    }
}
