/*
 * Handles one rejected promise from the combined deposit-data load: a parse failure carrying
 * TSC6002 restarts the presenter, while any other rejection only closes the loading dialog.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.exception.ApiResponseParseException
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.value.StatusCode

import org.jdeferred2.multiple.OneReject

internal class DepositFragmentPresenterGetDepositDataClosure2x1(private val result: OneReject<*>, private val presenter: DepositFragmentPresenter) : () -> Unit {
    override fun invoke() {
        val reject = result.reject
        // The type check smart-casts reject so its errorResp can be read; rejections of any other
        // type fall through to the dismiss call.
        if (reject is ApiResponseParseException) {
            // TSC6002 restarts the presenter instead of closing the loading dialog
            if (StatusCode.getEnum(reject.errorResp.error.code) == StatusCode.TSC6002) {
                presenter.start()
                // Returning here skips dismissLoadingDialog for the TSC6002 case.
                return
            }
        }

        KuDialogHelper.dismissLoadingDialog()
    }
}
