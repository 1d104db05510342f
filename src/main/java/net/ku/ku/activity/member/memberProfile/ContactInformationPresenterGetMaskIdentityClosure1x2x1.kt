/*
 * A no-argument closure that passes the response's data string to the presenter's fragment, doing
 * nothing when fragment() returns null.
 */
package net.ku.ku.activity.member.memberProfile

import net.ku.ku.data.api.response.DataResp

internal class ContactInformationPresenterGetMaskIdentityClosure1x2x1(private val presenter: ContactInformationPresenter, private val response: DataResp<String>) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getMaskIdentity(response.data)
    }
}
