/*
 * Reports a failed balance lookup for one game type and sub-game type to the activity, forwarding
 * the error, which may be null.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.ErrorResp

class MainActivityPresenterBalanceWindowGetBalanceClosure1x1x1(private val presenter: MainActivityPresenterKt, private val gameType: String, private val subGameType: String, private val error: ErrorResp?) : () -> Unit  {
    override fun invoke() {
        presenter.activity()?.balanceWindowGetBalanceError(gameType, subGameType, error)
    }
}
