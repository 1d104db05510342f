/*
 * Finishes a captcha verification by first hiding the loading dialog. With an error response, it
 * passes the error through status-code handling and then reports failure. With no error, it
 * reports success using the entered captcha code.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

internal class AddRCoinWalletFragmentPresenterVerifyCaptchaClosure1x1(
    private val errorResp: ErrorResp?,
    private val presenter: AddRCoinWalletFragmentPresenter,
    private val captchaCode: String
) : () -> Unit {
    override fun invoke() {
        KuDialogHelper.dismissLoadingDialog()
        if (errorResp != null) {
            KuHelper.onApiStatusCode(errorResp, presenter.fragment(),
                //判斷是否是 1310Msg
                { errorResponse: ErrorResp ->
                    val code = StatusCode.getEnum(errorResponse.error.code)
                    // The handler returns true after showing the 1310 message for SC1310, and
                    // false for any other code, and that flag goes back to onApiStatusCode.
                    if (code == StatusCode.SC1310) {
                        presenter.fragment()?.show1310Msg(errorResp.error.message)
                        true
                    } else {
                        false
                    }
                })
            // Failure is reported after the status handling, whether or not the code was 1310.
            presenter.fragment()?.notifyVerifyCaptchaFail()
        } else {
            presenter.fragment()?.notifyVerifyCaptchaSuccess(captchaCode)
        }
    }
}
