/*
 * Success callback that keeps the whole DataResp and, when invoked, passes resp.data to the
 * fragment's checkCellPhoneIsVerifiedOrOverLimitRespEvent, and skips the call when fragment() is
 * null.
 */
package net.ku.ku.activity.memberRegister

import net.ku.ku.data.api.request.CheckCellPhoneIsVerifiedOrOverLimitResp
import net.ku.ku.data.api.response.DataResp

internal class MemberRegisterFragmentPresenterCheckCellPhoneIsVerifiedOrOverLimitClosure1x2x1(private val presenter: MemberRegisterFragmentPresenter, private val resp: DataResp<CheckCellPhoneIsVerifiedOrOverLimitResp>) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.checkCellPhoneIsVerifiedOrOverLimitRespEvent(resp.data)
    }
}
