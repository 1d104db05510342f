/*
 * Shows a fixed localized bind-phone prompt through the fragment's show2001Msg, reading the text
 * from the application context at invocation time.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.AppApplication
import net.ku.ku.R

internal class TransferVerifyFragmentPresenterVerifyCaptchaClosure1x1x1x3(private val presenter: TransferVerifyFragmentPresenter) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.show2001Msg(
            AppApplication.applicationContext.getString(R.string.member_transfer_bind_phone_verify))
    }
}
