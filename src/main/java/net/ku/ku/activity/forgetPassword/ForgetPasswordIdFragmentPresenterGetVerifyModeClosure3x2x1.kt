/*
 * Callback that applies the mode held in the response data to the fragment's view, then sends a
 * captcha when event is nonzero.
 */
package net.ku.ku.activity.forgetPassword

import net.ku.ku.data.api.response.DataResp

internal class ForgetPasswordIdFragmentPresenterGetVerifyModeClosure3x2x1(
    private val presenter: ForgetPasswordIdFragmentPresenter,
    private val resp: DataResp<Int>,
    private val event: Int
) : () -> Unit {
    override fun invoke() {
        // resp.data is passed straight through as the new mode.
        presenter.fragment()?.changeModeAndUpdateView(resp.data)
        if (event != 0) {
            presenter.fragment()?.sendCaptcha()
        }
    }
}
