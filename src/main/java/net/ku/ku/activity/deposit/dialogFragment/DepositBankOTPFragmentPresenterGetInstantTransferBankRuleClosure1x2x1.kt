/*
 * When invoked, passes the data list held by the captured rule response to the fragment's setRule;
 * the call is skipped if fragment() returns null at that moment.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetInstantTransferBankRuleResp

internal class DepositBankOTPFragmentPresenterGetInstantTransferBankRuleClosure1x2x1(
    private val presenter: DepositBankOTPFragmentPresenter,
    private val resp: DataResp<List<GetInstantTransferBankRuleResp>>
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.setRule(resp.data)
    }
}
