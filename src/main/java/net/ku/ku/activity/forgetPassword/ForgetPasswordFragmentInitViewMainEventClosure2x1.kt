/*
 * Runs as a no-argument callback on a ForgetPasswordFragment, either showing its phone
 * verification dialog again or asking its presenter for a verify mode.
 */
package net.ku.ku.activity.forgetPassword

import net.ku.ku.dialog.PhoneVerificationDialog

internal class ForgetPasswordFragmentInitViewMainEventClosure2x1(private val fragment: ForgetPasswordFragment) : () -> Unit {
    override fun invoke() {
        val dialog: PhoneVerificationDialog? = fragment.phoneVerificationDialog
        // Reopen the running countdown dialog instead of requesting a new verification
        if (dialog != null && dialog.isCountDown) {
            fragment.phoneVerificationDialog?.show()
        } else {
            // Account and phone are read from the fragment on each invocation, so the request uses
            // the current input; the first argument is always 1.
            fragment.presenter.getVerifyMode(
                1,
                fragment.getAccount(),
                fragment.getPhone()
            )
        }
    }
}
