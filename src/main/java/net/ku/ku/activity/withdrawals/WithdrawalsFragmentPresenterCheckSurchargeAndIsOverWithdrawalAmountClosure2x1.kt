/*
 * Passes a thrown failure of the surcharge check to KuHelper.onTaskFailure with its ApiFailure tag
 * and the presenter's fragment, which may be null.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class WithdrawalsFragmentPresenterCheckSurchargeAndIsOverWithdrawalAmountClosure2x1(
    private val result: Throwable,
    private val presenter: WithdrawalsFragmentPresenterKt
) : () -> Unit {
    override fun invoke() {
        KuHelper.onTaskFailure(ApiFailure.ApiCheckSurchargeAndIsOverWithdrawalAmount, result, presenter.fragment())
    }
}
