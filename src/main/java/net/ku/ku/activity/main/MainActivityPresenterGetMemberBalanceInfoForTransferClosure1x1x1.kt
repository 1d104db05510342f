/*
 * Maps the error response's code to a StatusCode and passes it, with no balance, to the activity's
 * balance update; the mapping runs before the activity check, so it happens even when no activity
 * is attached.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.value.StatusCode

class MainActivityPresenterGetMemberBalanceInfoForTransferClosure1x1x1(
    private val resp: ErrorResp,
    private val presenter: MainActivityPresenterKt
) : () -> Unit {
    override fun invoke() {
        val code = StatusCode.getEnum(resp.error.code)
        presenter.activity()?.run {
            updateBalance(null, code)
        }
    }
}
