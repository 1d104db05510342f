/*
 * Holds a DataResp wrapping a CreateCallbackResp and, when invoked, passes its message to the
 * fragment's serviceCenterCallback. The fragment is looked up at call time, so nothing happens
 * when fragment() is null.
 */
package net.ku.ku.activity.registeredAdditionally

import net.ku.ku.data.api.response.CreateCallbackResp
import net.ku.ku.data.api.response.DataResp

class AdditionalPhoneVerificationFragmentPresenterCreateMemberServiceCenterCallbackClosure1x2x1(private val presenter: AdditionalPhoneVerificationFragmentPresenter,
                                               private val resp: DataResp<CreateCallbackResp>): () -> Unit {
    override fun invoke() {
        presenter.fragment()?.serviceCenterCallback(resp.data.message)
    }
}
