/*
 * Re-shows the phone-verification dialog while its countdown is running, and otherwise asks the
 * presenter for a verify mode.
 */
package net.ku.ku.activity.registeredAdditionally.fragment

import net.ku.ku.activity.main.KuCache
import net.ku.ku.util.KuDialogHelper

internal class AdditionalPhoneVerificationFragmentInitViewMainEventClosure1x1(private val fragment: AdditionalPhoneVerificationFragment) : () -> Unit {

    override fun invoke() {
        fragment.tvPhoneNumber?.clearFocus()
        if (fragment.phoneVerificationDialog?.isCountDown == true) {
            // 倒數計時中顯示
            KuDialogHelper.dismissLoadingDialog()
            fragment.phoneVerificationDialog?.show()
        } else {
            // The literal 1 is passed along with the account ID from the shared KuCache instance
            // and the fragment's phone number.
            fragment.presenter.getVerifyMode(1, KuCache.getInstance().accountID, fragment.phoneNumber)
        }
    }

}
