/*
 * Callback for when the image-only captcha task throws: the fragment is told the request failed,
 * then the throwable is reported under the ApiGetSliderCaptchaImage failure kind.
 */
package net.ku.ku.activity.login

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class LoginFragmentPresenterGetSliderCaptchaImageOnlyClosure2x1(
    private val presenter: LoginFragmentPresenterKt,
    private val result: Throwable
) : () -> Unit {
    override fun invoke()  {
        presenter.fragment()?.getSliderCaptchaImageOnlyFailure()
        KuHelper.onTaskFailure(ApiFailure.ApiGetSliderCaptchaImage, result, presenter.fragment())
    }
}
