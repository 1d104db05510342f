/*
 * Invoked as a plain function, it reports the stored Throwable to KuHelper.onTaskFailure under a
 * fixed ApiFailure tag with the flag false.
 */
package net.ku.ku.activity.deposit.fragment

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class DepositDetailIdFragmentPresenterDeleteMemberWithdrawalBankInfoClosure2x1 (private val result: Throwable) : () -> Unit {

    override fun invoke() {
        KuHelper.onTaskFailure(ApiFailure.ApiCreateMemberWithdrawalLogAccountBook, result, false)
    }
}
