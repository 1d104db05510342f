/*
 * Hides the loading indicator, then reports the get-order throwable through KuHelper.onTaskFailure
 * tagged ApiFailure.ApiGetOrder, passing the possibly null fragment to it unchanged.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class DepositBankOTPFragmentPresenterGetOrderClosure2x1(
    private val presenter: DepositBankOTPFragmentPresenter,
    private val error: Throwable
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.dismissLoading()
        KuHelper.onTaskFailure(ApiFailure.ApiGetOrder, error, presenter.fragment())
    }
}
