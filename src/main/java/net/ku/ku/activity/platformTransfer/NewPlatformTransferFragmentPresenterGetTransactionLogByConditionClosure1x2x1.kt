/*
 * Callback for a successful transaction-log query that passes resp.data with "" as the message
 * argument, where the failure callback passes null data and an error text instead.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.TransactionLogResp

internal class NewPlatformTransferFragmentPresenterGetTransactionLogByConditionClosure1x2x1(private val presenter: NewPlatformTransferFragmentPresenter,
                                     private val resp: DataResp<TransactionLogResp>) : () -> Unit {

    override fun invoke() {
        // 確保 View 是存活狀態
        presenter.fragment()?.updateTransactionLogList(resp.data, "")
    }
}
