/*
 * Exception path for the slider-captcha call: it hands the Throwable to KuHelper.onTaskFailure,
 * tagged ApiCheckSliderCaptcha, together with the fragment, which may be null.
 */
package net.ku.ku.activity.memberRegister

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class MemberRegisterFragmentPresenterCheckSliderCaptchaClosure2x1(private val result: Throwable, private val presenter: MemberRegisterFragmentPresenter) : () -> Unit {

    override fun invoke() {
        KuHelper.onTaskFailure(ApiFailure.ApiCheckSliderCaptcha, result, presenter.fragment())
    }
}
