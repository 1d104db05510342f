/*
 * Handles a thrown failure of captcha verification by marking it failed on the fragment first,
 * then passing the throwable to KuHelper.onTaskFailure tagged ApiVerifyCaptcha.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class AddRCoinWalletFragmentPresenterVerifyCaptchaClosure2x1(
    private val presenter: AddRCoinWalletFragmentPresenter,
    private val result: Throwable
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.notifyVerifyCaptchaFail()
        KuHelper.onTaskFailure(ApiFailure.ApiVerifyCaptcha, result, presenter.fragment())
    }
}
