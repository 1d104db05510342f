/*
 * Passes the data string from the response captured at construction to the fragment's
 * captchaSuccess, so each instance replays one fixed result.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.data.api.response.DataResp

internal class MemberTransferFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x3(private val presenter: MemberTransferFragmentPresenterKt, private val resp: DataResp<String>) :
    Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.captchaSuccess(resp.data)
    }
}
