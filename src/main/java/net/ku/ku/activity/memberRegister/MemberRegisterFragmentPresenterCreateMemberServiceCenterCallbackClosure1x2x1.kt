/*
 * Success callback that shows the result of creating a callback by passing resp.data.message, as
 * str, to serviceCenterCallback on the presenter's fragment, when one is present.
 */
package net.ku.ku.activity.memberRegister

import net.ku.ku.data.api.response.CreateCallbackResp
import net.ku.ku.data.api.response.DataResp

internal class MemberRegisterFragmentPresenterCreateMemberServiceCenterCallbackClosure1x2x1(private val presenter: MemberRegisterFragmentPresenter, private val resp: DataResp<CreateCallbackResp>) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.serviceCenterCallback(str = resp.data.message)
    }
}
