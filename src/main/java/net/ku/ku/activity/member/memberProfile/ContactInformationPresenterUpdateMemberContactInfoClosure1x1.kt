/*
 * A no-argument closure that turns the result of a contact-info update into UI action: a null
 * ErrorResp means success and calls updateSucceed, otherwise the error code picks the handling.
 */
package net.ku.ku.activity.member.memberProfile

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

internal class ContactInformationPresenterUpdateMemberContactInfoClosure1x1(private val result: ErrorResp?, private val presenter: ContactInformationPresenter) : () -> Unit {

    override fun invoke() {

        if (result != null) {

            // StatusCode.getEnum maps the numeric code; any code other than SC1301 and SC1303
            // falls through to KuHelper.onApiStatusCode.
            when (StatusCode.getEnum(result.error.code)) {
                // The dialog text is the localized main_memberCenter_tip_message string, not the
                // server's error message.
                StatusCode.SC1301 -> presenter.fragment()?.showMaintainDialog(AppApplication.applicationContext.getString(R.string.main_memberCenter_tip_message))
                StatusCode.SC1303 -> {
                    // The server's message is shown through KuDialogHelper even when no fragment
                    // is attached; only resetBtnSubmit depends on the fragment.
                    KuDialogHelper.showAndBlock(DialogMessage(result.error.message))
                    presenter.fragment()?.resetBtnSubmit()
                }
                else -> KuHelper.onApiStatusCode(result, presenter.fragment())
            }
        } else
            presenter.fragment()?.updateSucceed()
    }
}
