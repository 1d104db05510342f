/*
 * When invoked, forwards the transaction-record check data and its list position to the fragment's
 * checkExistTransactionRecords; nothing happens if presenter.fragment() returns null.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.data.api.response.CheckExistTransactionRecordsResp
import net.ku.ku.data.api.response.DataResp

internal class DepositFragmentPresenterCheckQRCodeOrderClosure1x2x1(private val presenter: DepositFragmentPresenter, private val dataResp: DataResp<CheckExistTransactionRecordsResp>, private val position: Int) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.checkExistTransactionRecords(dataResp.data, position)
    }
}
