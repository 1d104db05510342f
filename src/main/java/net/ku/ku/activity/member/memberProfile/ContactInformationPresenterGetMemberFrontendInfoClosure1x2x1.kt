/*
 * A no-argument closure that caches the whole response in KuCache's tag store under the
 * ApiGetMemberFrontendInfo string resource key, then has the fragment, if present, update its view
 * from it.
 */
package net.ku.ku.activity.member.memberProfile

import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.response.GetMemberFrontendInfoResp

internal class ContactInformationPresenterGetMemberFrontendInfoClosure1x2x1(private val response: GetMemberFrontendInfoResp, private val presenter: ContactInformationPresenter) : () -> Unit {

    override fun invoke() {
        // The cache write comes first, so it still happens when fragment() returns null.
        KuCache.getInstance().tag().put(R.string.ApiGetMemberFrontendInfo, response)
        presenter.fragment()?.updateView(response)
    }
}
