/*
 * Passes the string data of the captured response to notifyVerifyCaptchaSuccess when run; the
 * fragment is fetched at call time, so a null fragment skips the call.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.DataResp

internal class AddCreditCardFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x3(
        private val presenter: AddCreditCardFragmentPresenter,
        private val resp: DataResp<String>
) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.notifyVerifyCaptchaSuccess(resp.data)
    }
}
