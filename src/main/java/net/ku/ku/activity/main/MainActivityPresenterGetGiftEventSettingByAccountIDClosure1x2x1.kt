/*
 * Caches the gift event response under its API string resource key, then asks the activity to show
 * the receive view; the cache write happens even without an activity.
 */
package net.ku.ku.activity.main

import net.ku.ku.R
import net.ku.ku.data.api.response.GetGiftEventSettingByAccountIDResp

class MainActivityPresenterGetGiftEventSettingByAccountIDClosure1x2x1(
    private val resp: GetGiftEventSettingByAccountIDResp,
    private val presenter: MainActivityPresenterKt
) : () -> Unit {
    override fun invoke() {
        KuCache.getInstance().put(R.string.ApiGetGiftEventSettingByAccountID, resp)
        presenter.activity()?.showReceive()
    }
}
