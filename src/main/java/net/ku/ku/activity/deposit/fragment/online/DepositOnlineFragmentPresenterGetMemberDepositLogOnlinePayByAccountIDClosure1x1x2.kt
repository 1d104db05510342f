/*
 * When invoked, pairs the presenter's fragment with the response's error message in a
 * DialogMessage and passes it to KuDialogHelper.showAndBlock, with an ErrorDialogFactory built
 * from the same response and presenter.
 */
package net.ku.ku.activity.deposit.fragment.online

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper

internal class DepositOnlineFragmentPresenterGetMemberDepositLogOnlinePayByAccountIDClosure1x1x2(
    private val presenter: DepositOnlineFragmentPresenter,
    private val resp: ErrorResp
): () -> Unit {
    override fun invoke() {
        val dialogMessage = DialogMessage(
            presenter.fragment(),
            resp.error.message
        )
        KuDialogHelper.showAndBlock(dialogMessage, ErrorDialogFactory(resp, presenter))
    }
}
