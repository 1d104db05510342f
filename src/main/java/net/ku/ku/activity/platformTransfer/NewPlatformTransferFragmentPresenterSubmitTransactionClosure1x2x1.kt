/*
 * Callback for a successful platform transfer that sends the response data, both game types and
 * the amount to the fragment, then refreshes the balance of both sides.
 */
package net.ku.ku.activity.platformTransfer

import java.math.BigDecimal

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.PlatformTransferResp

internal class NewPlatformTransferFragmentPresenterSubmitTransactionClosure1x2x1(private val presenter: NewPlatformTransferFragmentPresenter,
                                       private val resp: DataResp<PlatformTransferResp>,
                                       private val fromGameType: String,
                                       private val toGameType: String,
                                       private val transferAmount: BigDecimal) : () -> Unit {

    override fun invoke() {
        // 確保 View 是存活狀態
        presenter.fragment()?.updateTransactionResult(resp.data, fromGameType, toGameType, transferAmount)
        // These calls sit outside the safe call, so both balances are refreshed even when
        // fragment() returns null.
        presenter.balanceWindowGetBalance(fromGameType, "")
        presenter.balanceWindowGetBalance(toGameType, "")
    }
}
