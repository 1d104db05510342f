/*
 * Forwards the message inside the captured callback response to the fragment's
 * serviceCenterCallback; the fragment is looked up only when invoked, and a null fragment means
 * nothing happens.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.CreateCallbackResp
import net.ku.ku.data.api.response.DataResp

internal class AddCreditCardFragmentPresenterCreateMemberServiceCenterCallbackClosure1x2x1(
        private val presenter: AddCreditCardFragmentPresenter,
        private val resp: DataResp<CreateCallbackResp>
) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.serviceCenterCallback(resp.data.message)
    }
}
