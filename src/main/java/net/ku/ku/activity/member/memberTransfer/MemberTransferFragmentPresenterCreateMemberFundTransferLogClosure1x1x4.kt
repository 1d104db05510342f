/*
 * Closes the loading dialog, then sends the fragment home with the captured error's message; the
 * dismissal happens even when no fragment is attached.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuDialogHelper

internal class MemberTransferFragmentPresenterCreateMemberFundTransferLogClosure1x1x4(private val presenter: MemberTransferFragmentPresenterKt, private val result: ErrorResp) :
    Function0<Unit> {
    override fun invoke() {
        KuDialogHelper.dismissLoadingDialog()
        presenter.fragment()?.goHome(result.error.message)
    }
}
