/*
 * When invoked, shows the held error response's message through the fragment's show1310Msg,
 * skipped if no fragment is present.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.data.api.response.ErrorResp

internal class TransferVerifyFragmentPresenterVerifyCaptchaClosure1x1x1x1(private val presenter: TransferVerifyFragmentPresenter, private val errorResp: ErrorResp) :
    () -> Unit {
        override fun invoke() {
            presenter.fragment()?.show1310Msg(errorResp.error.message)
        }
}
