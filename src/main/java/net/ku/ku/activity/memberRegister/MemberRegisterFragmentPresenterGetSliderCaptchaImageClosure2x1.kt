/*
 * Hands an error thrown by the slider captcha image request to the shared failure handler, tagged
 * with that API's failure kind.
 */
package net.ku.ku.activity.memberRegister

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class MemberRegisterFragmentPresenterGetSliderCaptchaImageClosure2x1(private val error: Throwable, private val presenter: MemberRegisterFragmentPresenter) : () -> Unit {

    override fun invoke() {
        KuHelper.onTaskFailure(ApiFailure.ApiGetSliderCaptchaImage, error, presenter.fragment())
    }
}
