/*
 * When invoked, calls willContactYou on the presenter's fragment, and skips the call if fragment()
 * returns null.
 */
package net.ku.ku.activity.registeredAdditionally

class AdditionalPhoneVerificationFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x2(private val presenter: AdditionalPhoneVerificationFragmentPresenter): () -> Unit {
    override fun invoke() {
        presenter.fragment()?.willContactYou()
    }
}
