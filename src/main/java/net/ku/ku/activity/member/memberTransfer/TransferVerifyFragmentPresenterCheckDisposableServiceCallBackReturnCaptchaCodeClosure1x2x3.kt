/*
 * Passes the data string of the captured response to the fragment's verifyCaptcha; resp.data is
 * read only when invoked, and nothing runs without a fragment.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.data.api.response.DataResp

internal class TransferVerifyFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x3(private val presenter: TransferVerifyFragmentPresenter, private val resp: DataResp<String>) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.verifyCaptcha(resp.data)
    }
}
