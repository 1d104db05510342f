/*
 * When the captcha request fails, this marks verification as failed on the fragment, then passes
 * the possibly null throwable to KuHelper.onTaskFailure under ApiVerifyCaptcha.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

/**
 * 驗證碼驗證請求失敗時的action
 */
internal class AddWalletFragmentPresenterVerifyCaptchaClosure2x1(private val presenter: AddWalletFragmentPresenter, private val result: Throwable?) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.notifyVerifyCaptchaFail()
        KuHelper.onTaskFailure(ApiFailure.ApiVerifyCaptcha, result, presenter.fragment())
    }

}
