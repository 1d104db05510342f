/*
 * Tells the captured fragment, if one was given, that the captcha check failed, then reports the
 * throwable as an ApiVerifyCaptcha task failure.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.activity.withdrawals.fragment.AddCreditCardIdFragment
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class AddCreditCardFragmentPresenterVerifyCaptchaClosure2x1(
        private val fragment: AddCreditCardIdFragment?,
        private val result: Throwable,
        private val presenter: AddCreditCardFragmentPresenter
) : () -> Unit {

    override fun invoke() {
        // The captured fragment and presenter.fragment() are separate references, and either may
        // be null on its own.
        if (fragment != null) {
            fragment.notifyVerifyCaptchaFail()
        }
        KuHelper.onTaskFailure(ApiFailure.ApiVerifyCaptcha, result, presenter.fragment())
    }
}
