/*
 * Closes the loading dialog and sends the fragment to the record screen with the localized
 * needs-review message.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.util.KuDialogHelper

internal class MemberTransferFragmentPresenterCreateMemberFundTransferLogClosure1x1x1(private val presenter: MemberTransferFragmentPresenterKt) :
    Function0<Unit> {
    override fun invoke() {
        // This runs even if fragment() is null.
        KuDialogHelper.dismissLoadingDialog()
        presenter.fragment()?.goToRecord(AppApplication.applicationContext.getString(R.string.member_transfer_need_review))
    }
}
