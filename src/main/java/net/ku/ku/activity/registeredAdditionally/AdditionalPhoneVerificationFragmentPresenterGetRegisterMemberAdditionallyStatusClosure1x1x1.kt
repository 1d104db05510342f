/*
 * Holds an ErrorResp and, when invoked, reports it to the presenter's fragment through
 * getDataError. Nothing is reported if fragment() returns null.
 */
package net.ku.ku.activity.registeredAdditionally

import net.ku.ku.data.api.response.ErrorResp

class AdditionalPhoneVerificationFragmentPresenterGetRegisterMemberAdditionallyStatusClosure1x1x1(private val presenter: AdditionalPhoneVerificationFragmentPresenter,
                                  private val errorResponse: ErrorResp): () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(errorResponse)
    }
}
