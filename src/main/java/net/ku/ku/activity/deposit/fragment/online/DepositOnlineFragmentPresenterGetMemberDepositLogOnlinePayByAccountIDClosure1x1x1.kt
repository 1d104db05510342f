/*
 * When invoked, shows the held response's error message in the fragment's error dialog, skipped
 * when fragment() returns null.
 */
package net.ku.ku.activity.deposit.fragment.online

import net.ku.ku.data.api.response.ErrorResp

internal class DepositOnlineFragmentPresenterGetMemberDepositLogOnlinePayByAccountIDClosure1x1x1(
    private val presenter: DepositOnlineFragmentPresenter,
    private val resp: ErrorResp
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.showErrorDialog(resp.error.message)
    }
}
