/*
 * When invoked, has the presenter's fragment refresh its logged-in info, and does nothing without
 * a fragment.
 */
package net.ku.ku.activity.registeredAdditionally

class AdditionalPhoneVerificationFragmentPresenterGetLoggedInInfoClosure1x2(private val presenter: AdditionalPhoneVerificationFragmentPresenter): () -> Unit {
    override fun invoke() {
        presenter.fragment()?.updateLoggedInInfo()
    }
}
