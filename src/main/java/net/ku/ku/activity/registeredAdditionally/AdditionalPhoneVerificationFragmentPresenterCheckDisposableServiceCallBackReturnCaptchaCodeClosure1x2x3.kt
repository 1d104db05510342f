/*
 * Holds a string-valued DataResp and, when invoked, passes its data to the fragment's
 * verifyCaptcha. No call is made if the presenter has no fragment.
 */
package net.ku.ku.activity.registeredAdditionally

import net.ku.ku.data.api.response.DataResp

class AdditionalPhoneVerificationFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x3(private val presenter: AdditionalPhoneVerificationFragmentPresenter,
                                             private val resp: DataResp<String>): () -> Unit {
    override fun invoke() {
        presenter.fragment()?.verifyCaptcha(resp.data)
    }
}
