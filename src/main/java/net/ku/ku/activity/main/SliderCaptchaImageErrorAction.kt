package net.ku.ku.activity.main

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

/**
 * get slider captcha image error data
 */
internal class SliderCaptchaImageErrorAction(
    private val resp: ErrorResp,
    private val errorResp: ErrorResp,
    private val presenter: MainActivityPresenterKt
) : () -> Unit {
    /**
     * Only resp's code picks the branch; the listed codes go to the shared status handling with
     * errorResp instead of resp.
     */
    override fun invoke() {
        when (StatusCode.getEnum(resp.Error.code)) {
            StatusCode.TSC4000,
            StatusCode.SC4000,
            StatusCode.SC4001,
            StatusCode.SC4002,
            StatusCode.SC4004,
            StatusCode.SC4014 -> KuHelper.onApiStatusCode(errorResp, presenter.activity())
            else -> KuDialogHelper.showAndBlock(
                DialogMessage(presenter.activity(), resp.Error.message)
            ) { activity ->
                SimpleMessageDialog(activity).apply {
                    // Dismissing the dialog signs the member out, looking up the activity again at
                    // that moment rather than reusing the one the dialog was built with.
                    setListener {
                        presenter.activity()?.memberSignOut()
                    }
                }
            }
        }
    }
}
