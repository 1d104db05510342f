/*
 * Holds an ErrorResp and, when invoked, passes it to the fragment's verifiedOrOverLimit. The
 * fragment is looked up at call time, so the call is skipped when fragment() is null.
 */
package net.ku.ku.activity.registeredAdditionally

import net.ku.ku.data.api.response.ErrorResp

class AdditionalPhoneVerificationFragmentPresenterCheckCellPhoneIsExistClosure1x1x2(private val presenter: AdditionalPhoneVerificationFragmentPresenter,
                                           private val errorResp: ErrorResp): () -> Unit {
    override fun invoke() {
        presenter.fragment()?.verifiedOrOverLimit(errorResp)
    }
}
