/*
 * Holds a string response so that, when run later, its data goes to the fragment's captcha-success
 * callback, with nothing done if there is no fragment.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.DataResp

internal class AddRCoinWalletFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x3(
    private val presenter: AddRCoinWalletFragmentPresenter,
    private val resp: DataResp<String>
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.notifyVerifyCaptchaSuccess(resp.data)
    }
}
