/*
 * Passes the logged-in info response's data to the activity's updateView; nothing happens when no
 * activity is attached.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.GetLoggedInInfoResp

class MainActivityPresenterGetLoggedInInfoClosure1x2x1(
    private val presenter: MainActivityPresenterKt,
    private val resp: GetLoggedInInfoResp
) : () -> Unit {
    override fun invoke() {
        presenter.activity()?.run {
            updateView(resp.data)
        }
    }
}
