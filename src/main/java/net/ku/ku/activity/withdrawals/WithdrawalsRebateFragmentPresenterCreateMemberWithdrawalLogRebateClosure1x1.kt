/*
 * Handles the result pair from creating a rebate withdrawal record, and checks its error half and
 * its success half separately. An error message that matches the localized password-error string
 * goes to the password field. Status SC5999 gets a blocking dialog, and any other error goes to
 * the shared status-code handler. A success sends the fragment to the rebate page for the new
 * transaction number. Every UI step reaches the fragment through presenter.fragment(), so a step
 * is skipped when that returns null.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.api.request.GetMemberWithdrawalLogRebateByTransactionNumberReq
import net.ku.ku.data.api.response.CreateMemberWithdrawalLogRebateResp
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

class WithdrawalsRebateFragmentPresenterCreateMemberWithdrawalLogRebateClosure1x1(
    private val pair: Pair<ErrorResp?, DataResp<CreateMemberWithdrawalLogRebateResp>?>,
    private val presenter: WithdrawalsRebateFragmentPresenterKt
) : () -> Unit {

    override fun invoke() {
        pair.first?.let {
            // A wrong withdrawal password is reported on the password field instead of a dialog
            if (it.error.message == AppApplication.applicationContext.getString(R.string.withdrawals_rebate_psd_error)) {
                presenter.fragment()?.updateCreateWithdrawalAccountBookErrorPWD(it.error.message)
            } else {
                val statusCode = StatusCode.getEnum(it.error.code)
                if (statusCode == StatusCode.SC5999) {
                    // showAndBlock shows a dialog that cannot be cancelled by back or outside
                    // touch, and its listener clears the password field so the user has to type it
                    // again.
                    KuDialogHelper.showAndBlock(
                        DialogMessage(presenter.fragment(), it.error.message),
                        { activity ->
                            SimpleMessageDialog(activity).also { dialog ->
                                dialog.setCancelable(false)
                                dialog.setCanceledOnTouchOutside(false)
                                dialog.setListener { _ ->
                                    presenter.fragment()?.clearPsdField()
                                }
                            }
                        }
                    )
                } else {
                    KuHelper.onApiStatusCode(it, presenter.fragment())
                }
            }
        }

        // This is not an else branch, so if both halves are non-null the error handling and the
        // page change both run.
        pair.second?.let {
            presenter.fragment()?.apply {
                toWithdrawalRebatePage(GetMemberWithdrawalLogRebateByTransactionNumberReq(transactionNumber = it.data.transactionNumber))
            }
        }
    }
}
