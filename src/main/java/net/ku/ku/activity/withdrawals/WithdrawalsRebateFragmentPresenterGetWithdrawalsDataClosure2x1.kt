/*
 * Rejection callback for the combined withdrawal data load. A parse failure that carries status
 * TSC6002 restarts the presenter. Any other rejection only dismisses the loading dialog, and only
 * when a fragment is attached.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.exception.ApiResponseParseException
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.value.StatusCode

import org.jdeferred2.multiple.OneReject

internal class WithdrawalsRebateFragmentPresenterGetWithdrawalsDataClosure2x1(private val result: OneReject<*>,
                                                                              private val presenter: WithdrawalsRebateFragmentPresenterKt) : () -> Unit {

    override fun invoke() {
        result.reject?.also { throwable ->
            if(throwable is ApiResponseParseException) {
                if (StatusCode.getEnum(throwable.errorResp.error.code) == StatusCode.TSC6002) {
                    presenter.start()
                    // The early return skips the dialog dismissal below, so the loading dialog
                    // stays up while start() runs again.
                    return
                }
            }
        }
        presenter.fragment()?.also {
            KuDialogHelper.dismissLoadingDialog()
        }
    }
}
