/*
 * Applies a service-center callback result: on error it dismisses the loading dialog, lets
 * KuHelper handle the status code and resets the send-captcha button.
 */
package net.ku.ku.activity.setProtectPassword

import net.ku.ku.data.api.response.CreateCallbackResp
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper

internal class SetProtectPasswordFragmentPresenterCreateMemberServiceCenterCallbackClosure1x1(
    private val pair: androidx.core.util.Pair<ErrorResp, DataResp<CreateCallbackResp>>,
    private val presenter: SetProtectPasswordFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        pair.first?.let {
            KuDialogHelper.dismissLoadingDialog()
            KuHelper.onApiStatusCode(it, presenter.fragment())
            presenter.fragment()?.resetBtnSendCaptcha()
        }
        // The response body is not read; a non-null data half alone leads to willContactYou with
        // no arguments.
        pair.second?.let {
            presenter.fragment()?.willContactYou()
        }
    }
}
