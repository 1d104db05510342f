/*
 * Per-item success callback that first sets the account's service status to true and then passes
 * the response data, both text views, the index and the account to updateBalanceForItem.
 */
package net.ku.ku.activity.platformTransfer

import android.widget.TextView
import net.ku.ku.activity.platformTransfer.view.PlatformTransferMainView
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetBalanceResp

/**
 * fragment() is called again for each of the two steps, so each step on its own is skipped when
 * that call returns null.
 */
internal class NewPlatformTransferFragmentPresenterGetBalanceForItemClosure1x2x1(val presenter: NewPlatformTransferFragmentPresenter, val className: String, val trans: PlatformTransferMainView.TransferAccount, val resp: DataResp<GetBalanceResp>, val tvService: TextView, val tvBalance: TextView, val index: Int) : () -> Unit {override fun invoke() { presenter.fragment()?.updateServiceStatus(className, true, trans); presenter.fragment()?.updateBalanceForItem(resp.data, tvService, tvBalance, index, trans) } }
