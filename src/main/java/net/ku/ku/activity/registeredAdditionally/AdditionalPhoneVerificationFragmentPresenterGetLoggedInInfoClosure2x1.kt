/*
 * Calls updateLoggedInInfo on the presenter's fragment when invoked, and skips the call if
 * fragment() is null.
 */
package net.ku.ku.activity.registeredAdditionally

class AdditionalPhoneVerificationFragmentPresenterGetLoggedInInfoClosure2x1(private val presenter: AdditionalPhoneVerificationFragmentPresenter): () -> Unit {
    override fun invoke() {
        presenter.fragment()?.updateLoggedInInfo()
    }
}
