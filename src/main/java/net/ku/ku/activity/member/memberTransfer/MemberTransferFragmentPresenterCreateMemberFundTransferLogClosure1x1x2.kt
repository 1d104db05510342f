/*
 * Closes the loading dialog, then routes the fragment to transfer verification with the message
 * from the captured error response.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuDialogHelper

internal class MemberTransferFragmentPresenterCreateMemberFundTransferLogClosure1x1x2(private val presenter: MemberTransferFragmentPresenterKt, private val result: ErrorResp) :
    Function0<Unit> {
    override fun invoke() {
        KuDialogHelper.dismissLoadingDialog()
        presenter.fragment()?.goToTransferVerify(result.error.message)
    }
}
