/*
 * When invoked, passes the data of the captured instant-transfer setting response to the
 * fragment's setTimer; the call is skipped if fragment() returns null.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetInstantTransferSettingResp

internal class DepositBankOTPFragmentPresenterGetInstantTransferSettingClosure1x2x1(
    private val presenter: DepositBankOTPFragmentPresenter,
    private val resp: DataResp<GetInstantTransferSettingResp>
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.setTimer(resp.data)
    }
}
