/*
 * Applies the verify mode from the response to the fragment's view, and only when event is nonzero
 * goes on to send a captcha.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.DataResp

internal class AddRCoinWalletFragmentPresenterGetVerifyModeClosure3x2x1(
    private val presenter: AddRCoinWalletFragmentPresenter,
    private val resp: DataResp<Int>,
    private val event: Int
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.changeModeAndUpdateView(resp.data)
        // An event of 0 leaves the mode changed but sends no captcha.
        if (event != 0) presenter.fragment()?.sendCaptcha()
    }
}
