/*
 * Shows the message from the captured callback response through KuDialogHelper.showAndBlock.
 * Unlike the other closures it passes fragment() without a null check, so a null fragment goes
 * straight into DialogMessage.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.data.api.response.CreateCallbackResp
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper

internal class TransferVerifyFragmentPresenterCreateMemberServiceCenterCallbackClosure1x2x1(private val presenter: TransferVerifyFragmentPresenter, private val resp: DataResp<CreateCallbackResp>) : () -> Unit {

    override fun invoke() {
        KuDialogHelper.showAndBlock(DialogMessage(presenter.fragment(), resp.data.message))
    }
}
