/*
 * A no-argument closure that hands the verify-identity response data and the captured id string
 * back to the presenter's updateMemberIndexIDVerified rather than to the fragment.
 */
package net.ku.ku.activity.member.memberProfile

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.VerifyIdentityResp

internal class ContactInformationPresenterVerifyIdentityClosure1x2x1 (private val presenter: ContactInformationPresenter,
                             private val response: DataResp<VerifyIdentityResp>,
                             private val id: String) : () -> Unit {
    override fun invoke() {
        presenter.updateMemberIndexIDVerified(response.data, id)
    }
}
