/*
 * Hands the data of a captured instant-transfer-setting response to the fragment's setTimer when
 * invoked. If the presenter has no fragment at that moment, the data is dropped.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetInstantTransferSettingResp

internal class DepositThBankOTPDialogFragmentPresenterGetInstantTransferSettingClosure1x2x1(
  private val presenter: DepositThBankOTPDialogFragmentPresenter,
  private val resp: DataResp<GetInstantTransferSettingResp>
) : () -> Unit {
  override fun invoke(): Unit =
    presenter.fragment()?.setTimer(resp.data) ?: Unit
}
