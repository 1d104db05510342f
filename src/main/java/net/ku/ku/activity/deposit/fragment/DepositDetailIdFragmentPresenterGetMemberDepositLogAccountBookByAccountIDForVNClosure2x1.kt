package net.ku.ku.activity.deposit.fragment

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

/**
 * Invoked as a plain function, it reports the stored Throwable to KuHelper.onTaskFailure tagged
 * ApiGetMemberDepositLogAccountBookByAccountIDForVN, with the flag true.
 */
internal class DepositDetailIdFragmentPresenterGetMemberDepositLogAccountBookByAccountIDForVNClosure2x1 (private val result: Throwable) : () -> Unit {

    override fun invoke() {
        KuHelper.onTaskFailure(ApiFailure.ApiGetMemberDepositLogAccountBookByAccountIDForVN, result, true)
    }
}
