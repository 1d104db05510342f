/*
 * Each call builds a new cancelable message dialog showing the transfer-verification success
 * string with a 2000 ms auto-dismiss time; show() is not called here.
 */
package net.ku.ku.dialog

import android.app.Activity

import net.ku.ku.R

internal object PhoneVerificationDialogCaptchaSuccessClosure2 : (Activity) -> SimpleMessageDialog {
    override fun invoke(activity: Activity): SimpleMessageDialog {
        return SimpleMessageDialog(activity).apply {
            setAutoFrameVisible(R.string.member_transfer_verify_successful)
            setAutoDismissTime(2000L)
            setCanceledOnTouchOutside(true)
            setCancelable(true)
        }
    }
}
