/*
 * Runs as a no-argument function: hides the fragment's loading indicator, then hands the
 * create-order error to KuHelper.onTaskFailure tagged ApiFailure.ApiCreateOrder, passing
 * fragment() even if null.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class DepositBankOTPFragmentPresenterCreateOrderClosure2x1(
    private val presenter: DepositBankOTPFragmentPresenter,
    private val error: Throwable
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.dismissLoading()
        KuHelper.onTaskFailure(ApiFailure.ApiCreateOrder, error, presenter.fragment())
    }
}
