/*
 * Success callback that forwards the Boolean in resp.data to the fragment's
 * checkTodaySendCountWithIPAddressRespEvent, and is skipped when fragment() is null.
 */
package net.ku.ku.activity.memberRegister

import net.ku.ku.data.api.response.DataResp

internal class MemberRegisterFragmentPresenterCheckTodaySendCountWithIPAddressClosure1x2x1(private val presenter: MemberRegisterFragmentPresenter, private val resp: DataResp<Boolean>) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.checkTodaySendCountWithIPAddressRespEvent(resp.data)
    }
}
