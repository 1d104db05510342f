/*
 * Stores the member frontend data in the tagged cache under its API key, then asks the presenter
 * to check the verify status of that data's account ID.
 */
package net.ku.ku.activity.main

import net.ku.ku.R
import net.ku.ku.data.api.response.GetMemberFrontendInfoResp

class MainActivityPresenterGetMemberFrontendInfoClosure1x1x1(
    private val resp: GetMemberFrontendInfoResp,
    private val presenter: MainActivityPresenterKt
) : () -> Unit {
    override fun invoke() {
        KuCache.getInstance().tag().put(R.string.ApiGetMemberFrontendInfo, resp.data)

        val accountId = resp.data.accountID
        // verify types 1 through 3
        for (i in 1..3) {
            // There is one presenter call per type, made in order after the cache write, so each
            // check can rely on the cached data.
            presenter.memberIndexCheckVerifyStatusByVerifyType(accountId, i)
        }
    }
}
