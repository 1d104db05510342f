/*
 * Callback that passes the response's data to the fragment's updateBalance for the given index,
 * and does nothing when fragment() returns null.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetBalanceResp

internal class NewPlatformTransferFragmentPresenterGetBalanceClosure1x2x1(val presenter: NewPlatformTransferFragmentPresenter, val resp: DataResp<GetBalanceResp>, val index: Int) : () -> Unit {override fun invoke() {presenter.fragment()?.updateBalance(resp.data, index)} }
