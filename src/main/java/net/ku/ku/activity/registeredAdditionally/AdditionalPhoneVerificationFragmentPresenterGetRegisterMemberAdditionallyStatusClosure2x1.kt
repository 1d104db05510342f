/*
 * When invoked, reports a data error with no ErrorResp to the presenter's fragment, if there is
 * one.
 */
package net.ku.ku.activity.registeredAdditionally

class AdditionalPhoneVerificationFragmentPresenterGetRegisterMemberAdditionallyStatusClosure2x1(private val presenter: AdditionalPhoneVerificationFragmentPresenter): () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(null)
    }
}
