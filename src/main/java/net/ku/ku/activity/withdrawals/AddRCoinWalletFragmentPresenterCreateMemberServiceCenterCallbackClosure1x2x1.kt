/*
 * Deferred step that shows the message from a callback-creation response in a dialog, through
 * KuDialogHelper.showAndBlock, tied to the presenter's fragment.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.CreateCallbackResp
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper

internal class AddRCoinWalletFragmentPresenterCreateMemberServiceCenterCallbackClosure1x2x1(
    private val presenter: AddRCoinWalletFragmentPresenter,
    private val resp: DataResp<CreateCallbackResp>
) : () -> Unit {
    override fun invoke() {
        // The response data is read when the closure runs, not when it is built.
        KuDialogHelper.showAndBlock(DialogMessage(presenter.fragment(), resp.data.message))
    }
}
