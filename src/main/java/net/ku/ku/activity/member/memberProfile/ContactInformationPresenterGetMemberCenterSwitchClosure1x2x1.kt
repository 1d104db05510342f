/*
 * A no-argument closure that offers the response data to the KuCache singleton and forwards the
 * data to the fragment only when setMemberCenterSwitch returns true.
 */
package net.ku.ku.activity.member.memberProfile

import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetMemberCenterSwitchResp

internal class ContactInformationPresenterGetMemberCenterSwitchClosure1x2x1(private val response: DataResp<GetMemberCenterSwitchResp>, private val presenter: ContactInformationPresenter) : () -> Unit {
    override fun invoke() {
        // A false return skips the fragment call entirely, even when a fragment is attached.
        if (KuCache.getInstance().setMemberCenterSwitch(response.data)) {
            presenter.fragment()?.getMemberCenterSwitch(response.data)
        }
    }
}
