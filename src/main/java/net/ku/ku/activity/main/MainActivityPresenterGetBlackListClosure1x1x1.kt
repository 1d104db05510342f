/*
 * Forwards the response's data list to the activity's getBlackList, but only when an activity is
 * attached.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.BlackListResp

class MainActivityPresenterGetBlackListClosure1x1x1(private val presenter: MainActivityPresenterKt, private val resp: BlackListResp) : () -> Unit {
    override fun invoke() {
        presenter.activity()?.run {
            getBlackList(resp.dataList)
        }
    }
}
