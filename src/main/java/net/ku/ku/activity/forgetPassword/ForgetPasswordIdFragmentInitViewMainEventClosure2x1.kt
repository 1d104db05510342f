/*
 * Either reopens a running countdown dialog or asks the presenter for the verify mode with event
 * 1.
 */
package net.ku.ku.activity.forgetPassword

internal class ForgetPasswordIdFragmentInitViewMainEventClosure2x1(
        private val fragment: ForgetPasswordIdFragment
) : () -> Unit {

    override fun invoke() {
        // A null dialog makes this comparison false, so the presenter request runs instead.
        if (fragment.phoneVerificationDialog?.isCountDown == true) {
            fragment.phoneVerificationDialog?.show()
        } else {
            fragment.presenter.getVerifyMode(1, fragment.account, fragment.phone)
        }
    }

}
