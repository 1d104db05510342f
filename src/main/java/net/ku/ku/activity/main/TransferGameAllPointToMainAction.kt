package net.ku.ku.activity.main

import java.math.BigDecimal
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.PlatformTransferResp

/**
 * update transaction result after transferring all game points to main
 */
internal class TransferGameAllPointToMainAction(
    private val presenter: MainActivityPresenterKt,
    private val resp: DataResp<PlatformTransferResp>
) : () -> Unit {
    /**
     * Passes zero as the amount, since this call carries no specific transfer amount of its own.
     */
    override fun invoke() {
        presenter.activity()?.updateTransactionResult(resp.data, BigDecimal.ZERO)
    }
}
