/*
 * Runs as a no-argument callback that turns a contact-info update result into UI on the
 * presenter's fragment. A null ErrorResp means success. Otherwise the error code picks one of
 * three outcomes: a maintenance dialog, a blocking message, or KuHelper's shared status handling.
 */
package net.ku.ku.activity.member.memberProfile.fragment

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

internal class ContactInformationIdPresenterUpdateMemberContactInfoClosure1x1(
    private val result: ErrorResp?,
    private val presenter: ContactInformationIdPresenter
) : () -> Unit {
    override fun invoke() {
        if (result != null) {
            when (StatusCode.getEnum(result.error.code)) {
                StatusCode.SC1301 -> presenter.fragment()?.showMaintainDialog(
                    AppApplication.applicationContext.getString(R.string.main_memberCenter_tip_message)
                )
                // Only this branch shows the server's own error message. It then calls
                // resetBtnSubmit, which the safe call skips when fragment() returns null.
                StatusCode.SC1303 -> {
                    KuDialogHelper.showAndBlock(DialogMessage(result.error.message))
                    presenter.fragment()?.resetBtnSubmit()
                }
                else -> KuHelper.onApiStatusCode(result, presenter.fragment())
            }
        } else{
            presenter.fragment()?.updateSucceed()
        }
    }
}
