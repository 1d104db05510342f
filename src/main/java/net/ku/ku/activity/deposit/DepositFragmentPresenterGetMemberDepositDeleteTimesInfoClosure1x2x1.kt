/*
 * Forwards a successful delete-times lookup to the fragment's successGetOnlinePayInfo, together
 * with the online-pay log response, list position and deposit type captured at construction;
 * nothing happens when presenter.fragment() returns null.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetMemberDepositDeleteTimesInfoResp
import net.ku.ku.data.api.response.SuccessGetOnlinePayLogResp

internal class DepositFragmentPresenterGetMemberDepositDeleteTimesInfoClosure1x2x1(private val presenter: DepositFragmentPresenter, private val successGetOnlinePayLogResp: SuccessGetOnlinePayLogResp, private val dataResp: DataResp<GetMemberDepositDeleteTimesInfoResp>, private val position: Int, private val depositType: Int) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.successGetOnlinePayInfo(successGetOnlinePayLogResp, dataResp.data, position, depositType)
    }
}
