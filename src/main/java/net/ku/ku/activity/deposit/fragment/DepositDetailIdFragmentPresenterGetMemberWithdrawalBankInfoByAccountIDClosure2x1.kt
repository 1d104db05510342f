/*
 * Logs a failed withdrawal bank info request to Report under the API's ApiFailure name; this
 * callback itself changes no UI.
 */
package net.ku.ku.activity.deposit.fragment

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

internal class DepositDetailIdFragmentPresenterGetMemberWithdrawalBankInfoByAccountIDClosure2x1(private val throwable: Throwable) : Function0<Unit> {
    override fun invoke() {
        Report.addApiFailureLog(ApiFailure.ApiGetMemberWithdrawalBankInfoByAccountID.getName(), throwable)
    }
}
