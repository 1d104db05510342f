/*
 * When invoked, asks the presenter's fragment to send a captcha, and does nothing without a
 * fragment.
 */
package net.ku.ku.activity.registeredAdditionally

class AdditionalPhoneVerificationFragmentPresenterCheckCellPhoneIsExistClosure1x2(private val presenter: AdditionalPhoneVerificationFragmentPresenter): () -> Unit {
    override fun invoke() {
        presenter.fragment()?.sendCaptcha()
    }
}
