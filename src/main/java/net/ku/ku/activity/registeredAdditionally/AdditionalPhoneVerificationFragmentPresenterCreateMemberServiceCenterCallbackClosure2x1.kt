/*
 * When invoked, asks the presenter's fragment to check the phone number, and is skipped when
 * fragment() is null.
 */
package net.ku.ku.activity.registeredAdditionally

class AdditionalPhoneVerificationFragmentPresenterCreateMemberServiceCenterCallbackClosure2x1(private val presenter: AdditionalPhoneVerificationFragmentPresenter): () -> Unit {
    override fun invoke() {
        presenter.fragment()?.checkPhoneNumber()
    }
}
