/*
 * Reports the captured throwable through KuHelper.onTaskFailure, tagged
 * ApiGetMemberWithdrawalBankInfoByAccountID, with the presenter's current fragment, which may be
 * null, as the target.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class AddCreditCardFragmentPresenterGetMemberWithdrawalBankInfoByAccountIDClosure2x1(
        private val result: Throwable,
        private val presenter: AddCreditCardFragmentPresenter
) : () -> Unit {

    override fun invoke() {
        KuHelper.onTaskFailure(ApiFailure.ApiGetMemberWithdrawalBankInfoByAccountID, result, presenter.fragment())
    }
}
