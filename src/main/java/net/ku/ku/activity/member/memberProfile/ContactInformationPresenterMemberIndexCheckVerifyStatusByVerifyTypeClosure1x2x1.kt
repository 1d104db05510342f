/*
 * A no-argument closure that caches a verify-status response in KuCache's tag store under a key
 * chosen by the request's verifyType, then reports the verifyStatus to the fragment.
 */
package net.ku.ku.activity.member.memberProfile

import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.request.MemberIndexCheckVerifyStatusReq
import net.ku.ku.data.api.response.MemberIndexVerifyPassResp

internal class ContactInformationPresenterMemberIndexCheckVerifyStatusByVerifyTypeClosure1x2x1(
        private val request: MemberIndexCheckVerifyStatusReq,
        private val response: MemberIndexVerifyPassResp,
        private val presenter: ContactInformationPresenter,
        private val requestedVerifyType: Int) : () -> Unit {

    override fun invoke() {
        // Types 1 and 2 store the whole response, type 3 stores only response.data, and any other
        // value stores nothing.
        when (request.verifyType) {
            1 -> KuCache.getInstance().tag().put(R.string.verifyCellphone, response)
            2 -> KuCache.getInstance().tag().put(R.string.verifyEmail, response)
            3 -> KuCache.getInstance().tag().put(R.string.verifyAccount, response.data)
        }

        // The type passed on is the separate requestedVerifyType constructor value, not
        // request.verifyType, so the cache key and the reported type come from different inputs.
        presenter.fragment()?.memberIndexVerifyPass(response.data.verifyStatus, requestedVerifyType)
    }
}
