/*
 * Success callback that passes the response data and the updateServiceList flag to the fragment's
 * updateMemberBalance, and does nothing when there is no fragment.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetBalanceResp

internal class NewPlatformTransferFragmentPresenterGetMemberBalanceClosure1x2x1(val presenter: NewPlatformTransferFragmentPresenter, val resp: DataResp<GetBalanceResp>, val updateServiceList: Boolean) : () -> Unit {override fun invoke() {presenter.fragment()?.updateMemberBalance(resp.data, updateServiceList)} }
