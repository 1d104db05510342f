/*
 * Hides the loading indicator first, then reports the account-info update throwable through
 * KuHelper.onTaskFailure tagged ApiFailure.ApiUpdateAccountInfo, with the fragment passed even if
 * it is null.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class DepositBankOTPFragmentPresenterUpdateAccountInfoClosure2x1(
    private val presenter: DepositBankOTPFragmentPresenter,
    private val error: Throwable
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.dismissLoading()
        KuHelper.onTaskFailure(
            ApiFailure.ApiUpdateAccountInfo,
            error,
            presenter.fragment()
        )
    }
}
