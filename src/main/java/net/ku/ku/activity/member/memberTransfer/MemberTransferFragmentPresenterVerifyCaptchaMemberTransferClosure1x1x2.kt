/*
 * Runs as a deferred UI update that tells the presenter's fragment, if present, to show a captcha
 * error.
 */
package net.ku.ku.activity.member.memberTransfer

internal class MemberTransferFragmentPresenterVerifyCaptchaMemberTransferClosure1x1x2(private val presenter: MemberTransferFragmentPresenterKt): ()->Unit {
    override fun invoke() {
        presenter.fragment()?.captchaError()
    }
}
