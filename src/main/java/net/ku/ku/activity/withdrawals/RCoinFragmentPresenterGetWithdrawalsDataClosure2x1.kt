/*
 * Handles a rejected result from a withdrawals data request: a parse error whose code maps to
 * TSC6002 restarts the presenter, and any other failure dismisses the loading dialog.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.exception.ApiResponseParseException
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.value.StatusCode
import org.jdeferred2.multiple.OneReject

internal class RCoinFragmentPresenterGetWithdrawalsDataClosure2x1(
        private val result: OneReject<*>,
        private val presenter: RCoinFragmentPresenter
) : () -> Unit {

  override fun invoke() {
    val throwable = result.reject
    if (throwable is ApiResponseParseException) {
      val statusCode = StatusCode.getEnum(throwable.errorResp.error.code)
      // On a TSC6002 match, start() runs and the dialog is left open.
      if (statusCode === StatusCode.TSC6002) {
        presenter.start()
        return
      }
    }
    // When the fragment is null, this returns before the dismiss call.
    if (presenter.fragment() == null) return
    KuDialogHelper.dismissLoadingDialog()
  }
}
