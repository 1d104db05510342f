/*
 * Applies the verify mode returned by the server to the fragment's view, then, for any non-zero
 * event, moves on to the fragment's pre-send captcha step.
 */
package net.ku.ku.activity.memberRegister

import net.ku.ku.data.api.response.DataResp

internal class MemberRegisterFragmentPresenterGetVerifyModeClosure1x2x1(private val presenter: MemberRegisterFragmentPresenter
                                       , private val resp: DataResp<Int>
                                       , private val event : Int
) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.changeModeAndUpdateView(resp.data)
        if (event != 0){
            presenter.fragment()?.beforeSendCaptcha()
        }

    }
}
