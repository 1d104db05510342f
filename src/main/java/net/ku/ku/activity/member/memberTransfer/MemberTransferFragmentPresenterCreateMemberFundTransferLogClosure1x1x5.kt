/*
 * Tells the fragment that the cell phone was not found, passing the localized bind-phone-verify
 * string read through the application context.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.AppApplication
import net.ku.ku.R

internal class MemberTransferFragmentPresenterCreateMemberFundTransferLogClosure1x1x5(private val presenter: MemberTransferFragmentPresenterKt) :
    Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.cellPhoneNotFound(AppApplication.applicationContext.getString(R.string.member_transfer_bind_phone_verify))
    }
}
