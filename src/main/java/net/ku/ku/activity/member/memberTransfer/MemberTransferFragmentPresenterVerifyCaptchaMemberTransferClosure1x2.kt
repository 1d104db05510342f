/*
 * Runs as a deferred UI update that reports a passed captcha check to the fragment, handing over
 * the captcha code from the captured request.
 */
package net.ku.ku.activity.member.memberTransfer

import net.ku.ku.data.api.response.VerifyCaptchaMemberTransferReq

internal class MemberTransferFragmentPresenterVerifyCaptchaMemberTransferClosure1x2(
    private val presenter: MemberTransferFragmentPresenterKt,
    private val req: VerifyCaptchaMemberTransferReq): () -> Unit {
    override fun invoke() {
        presenter.fragment()?.captchaSuccess(req.captchaCode)
    }
}
