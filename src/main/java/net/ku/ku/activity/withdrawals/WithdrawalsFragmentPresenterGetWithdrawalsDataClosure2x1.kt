/*
 * Handles a rejected result from the combined withdrawals-data load. TSC6002 restarts the
 * presenter, and any other rejection only dismisses the loading dialog.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.exception.ApiResponseParseException
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.value.StatusCode

import org.jdeferred2.multiple.OneReject

internal class WithdrawalsFragmentPresenterGetWithdrawalsDataClosure2x1(
    private val result: OneReject<*>,
    private val presenter: WithdrawalsFragmentPresenterKt
) : () -> Unit {
    override fun invoke() {
        // A reject value that is not a Throwable becomes null and matches no case, so it falls
        // through to the dialog dismissal.
        when (val it: Throwable? = result.reject as? Throwable) {
            is ApiResponseParseException -> {
                // Parse exceptions carrying any other code also fall through.
                if (StatusCode.getEnum(it.errorResp.error.code) == StatusCode.TSC6002) {
                    // restart the whole loading sequence
                    presenter.start()
                    // Returning here leaves the loading dialog open for the restarted sequence.
                    return
                }
            }
        }
        // The dialog is dismissed only while a fragment is present.
        if (null != presenter.fragment()) {
                KuDialogHelper.dismissLoadingDialog()
        }
    }
}
