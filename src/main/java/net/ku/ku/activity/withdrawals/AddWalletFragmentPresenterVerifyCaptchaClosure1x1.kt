/*
 * An action run after a captcha check. It always closes the loading dialog first. It then reports
 * failure when an error response is present, or reports success with the submitted code when the
 * error is null.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

/**
 * 處理驗證碼驗證結果的action
 */
internal class AddWalletFragmentPresenterVerifyCaptchaClosure1x1(private val errorResp:ErrorResp?,
                                         private val presenter: AddWalletFragmentPresenter,
                                         private val captchaCode: String) : () -> Unit {

    override fun invoke() {
        KuDialogHelper.dismissLoadingDialog()
        errorResp?.apply {
            // The lambda shows the SC1310 message itself and returns true for that code only; it
            // returns false for any other code.
            KuHelper.onApiStatusCode(this, presenter.fragment()) {
                return@onApiStatusCode when (StatusCode.getEnum(it.error.code)) {
                    StatusCode.SC1310 -> {
                        presenter.fragment()?.show1310Msg(errorResp.error.message)
                        true
                    }
                    else -> false
                }
            }
            presenter.fragment()?.notifyVerifyCaptchaFail()
        }?:run {
            presenter.fragment()?.notifyVerifyCaptchaSuccess(captchaCode)
        }
    }
}
