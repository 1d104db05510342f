/*
 * On status 5 or 8 it first hands the masked phone to the dialog's customer-service path, then
 * always goes on to re-show a running countdown or request a verify mode.
 */
package net.ku.ku.activity.setProtectPassword

internal class SetProtectPasswordFragmentOnClickClosure1x1(private val fragment: SetProtectPasswordFragment) : () -> Unit {

    override fun invoke() {
        if (fragment.sendCaptchaStatus == 5 || fragment.sendCaptchaStatus == 8) {
            // The second argument is true only for status 8.
            fragment.phoneVerificationDialog?.contactCustomerService(fragment.userMaskPhone, fragment.sendCaptchaStatus == 8)
        }
        if (fragment.phoneVerificationDialog?.isCountDown == true) {
            // 倒數計時中顯示
            fragment.phoneVerificationDialog?.show()
        } else {
            fragment.presenter.getVerifyMode(
                1,
                fragment.sendCaptchaStatus,
                fragment.userAccount,
                fragment.userMaskPhone
            )
        }
    }

}
