/*
 * When invoked, tells the presenter's fragment to disable custom service, and does nothing if
 * fragment() is null.
 */
package net.ku.ku.activity.registeredAdditionally

class AdditionalPhoneVerificationFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x1(private val presenter: AdditionalPhoneVerificationFragmentPresenter): () -> Unit {
    override fun invoke() {
        presenter.fragment()?.disableCustomService()
    }
}
