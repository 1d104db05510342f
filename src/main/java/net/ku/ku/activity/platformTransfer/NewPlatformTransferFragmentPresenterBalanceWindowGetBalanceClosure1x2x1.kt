/*
 * Success counterpart: the stored response goes to refreshBalanceWindow with a null error, and
 * nothing happens when fragment() returns null.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.data.api.response.GetBalanceResp

internal class NewPlatformTransferFragmentPresenterBalanceWindowGetBalanceClosure1x2x1(val presenter: NewPlatformTransferFragmentPresenter, val gameType: String, val subGameType: String, val resp: GetBalanceResp) : () -> Unit {override fun invoke() { presenter.fragment()?.refreshBalanceWindow(gameType, subGameType, resp, null) } }
