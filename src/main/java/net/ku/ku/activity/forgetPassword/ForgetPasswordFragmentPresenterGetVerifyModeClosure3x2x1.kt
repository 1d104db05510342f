/*
 * Updates the fragment's mode and view from the response data, then sends a captcha only when
 * event is nonzero; each call is skipped if fragment() returns null.
 */
package net.ku.ku.activity.forgetPassword

import net.ku.ku.data.api.response.DataResp

internal class ForgetPasswordFragmentPresenterGetVerifyModeClosure3x2x1(
        private val presenter: ForgetPasswordFragmentPresenter,
        private val resp: DataResp<Int>,
        private val event: Int
) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.changeModeAndUpdateView(resp.data.toInt())
        if (event != 0) presenter.fragment()?.sendCaptcha()
    }

}
