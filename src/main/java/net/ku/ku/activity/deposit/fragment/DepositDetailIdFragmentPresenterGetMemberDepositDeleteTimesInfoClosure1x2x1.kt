/*
 * Invoked as a plain function, it opens the online pay log page in the presenter's fragment,
 * giving it the already-fetched pay log response and the delete-times data taken from dataResp.
 */
package net.ku.ku.activity.deposit.fragment

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetMemberDepositDeleteTimesInfoResp
import net.ku.ku.data.api.response.SuccessGetOnlinePayLogResp

internal class DepositDetailIdFragmentPresenterGetMemberDepositDeleteTimesInfoClosure1x2x1 (private val presenter: DepositDetailIdFragmentPresenter, private val successGetOnlinePayLogResp: SuccessGetOnlinePayLogResp, private val dataResp: DataResp<GetMemberDepositDeleteTimesInfoResp?>) : () -> Unit {

    override fun invoke() {
        // dataResp.data is nullable in the declared type and is passed on unchanged.
        presenter.fragment()?.goOnlinePayLogPage(successGetOnlinePayLogResp, dataResp.data)
    }
}
