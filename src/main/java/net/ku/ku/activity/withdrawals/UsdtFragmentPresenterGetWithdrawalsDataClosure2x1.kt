/*
 * Handles one rejection from a jdeferred multiple-promise call: an ApiResponseParseException whose
 * error code maps to TSC6002 restarts the presenter through start() and returns before the dialog
 * is dismissed.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.exception.ApiResponseParseException
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.value.StatusCode
import org.jdeferred2.multiple.OneReject

internal class UsdtFragmentPresenterGetWithdrawalsDataClosure2x1(private val result: OneReject<*>,
                                                            private val presenter: UsdtFragmentPresenter) : Function0<Unit> {

    override fun invoke() {
        val reject = result.reject
        if (reject is ApiResponseParseException) {
            if (StatusCode.getEnum(reject.errorResp.error.code) == StatusCode.TSC6002) {
                presenter.start()
                return
            }
        }
        // Any other rejection dismisses the loading dialog, but only while fragment() returns
        // non-null.
        presenter.fragment() ?: return
        KuDialogHelper.dismissLoadingDialog()
    }
}
