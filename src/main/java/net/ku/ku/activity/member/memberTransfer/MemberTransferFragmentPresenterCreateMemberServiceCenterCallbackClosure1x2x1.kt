/*
 * Shows a blocking dialog through KuDialogHelper that carries the message from the captured
 * callback response.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.data.api.response.CreateCallbackResp
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper

internal class MemberTransferFragmentPresenterCreateMemberServiceCenterCallbackClosure1x2x1(private val presenter: MemberTransferFragmentPresenterKt, private val resp: DataResp<CreateCallbackResp>) :
    Function0<Unit> {
    override fun invoke() {
        // fragment() is passed in with no null check, so DialogMessage may receive null.
        KuDialogHelper.showAndBlock(DialogMessage(presenter.fragment(), resp.data.message))
    }
}
