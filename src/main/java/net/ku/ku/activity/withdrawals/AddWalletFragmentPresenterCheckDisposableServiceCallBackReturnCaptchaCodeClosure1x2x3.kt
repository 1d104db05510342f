/*
 * An action that passes the response's string payload to the fragment's captcha-success handler;
 * it does nothing when presenter.fragment() is null.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.DataResp

/**
 * 取得回傳的CaptchaCode時 通知頁面驗證成功的action
 */
internal class AddWalletFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x3(private val presenter: AddWalletFragmentPresenter, private val resp: DataResp<String>) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.notifyVerifyCaptchaSuccess(resp.data)
    }
}
