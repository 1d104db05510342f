/*
 * Hands a thrown failure of the bank account verify setting request to KuHelper.onTaskFailure,
 * with its ApiFailure tag and the presenter's current fragment.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class WithdrawalsFragmentPresenterGetBankAccountVerifySettingClosure2x1(
    private val result: Throwable,
    private val presenter: WithdrawalsFragmentPresenterKt
) : () -> Unit {
    override fun invoke() {
        KuHelper.onTaskFailure(ApiFailure.ApiGetBankAccountVerifySetting, result, presenter.fragment())
    }
}
