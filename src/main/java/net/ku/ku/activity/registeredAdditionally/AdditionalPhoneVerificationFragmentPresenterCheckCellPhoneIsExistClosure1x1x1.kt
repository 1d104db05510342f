/*
 * When invoked, calls phoneIsRegistered on the presenter's current fragment, and does nothing if
 * fragment() returns null.
 */
package net.ku.ku.activity.registeredAdditionally

class AdditionalPhoneVerificationFragmentPresenterCheckCellPhoneIsExistClosure1x1x1(private val presenter: AdditionalPhoneVerificationFragmentPresenter): () -> Unit {
    override fun invoke() {
        presenter.fragment()?.phoneIsRegistered()
    }
}
