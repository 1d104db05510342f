/*
 * Handles the bank-account-exist result only while the presenter still has a fragment: it closes
 * the loading dialog, routes any error through onApiStatusCode with a custom lambda, and reports
 * success when data is present.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.VerifyBankAccountExistResp
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

internal class AddCreditCardFragmentPresenterVerifyBankAccountExistClosure1x1(
        private val presenter: AddCreditCardFragmentPresenter,
        private val pair: Pair<ErrorResp, DataResp<VerifyBankAccountExistResp>>
) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.let { fragment ->
            KuDialogHelper.dismissLoadingDialog()
            pair.first?.let { errorResp ->
                KuHelper.onApiStatusCode(errorResp, fragment) {
                    // The lambda returns true only for SC1660, which is shown as an identity
                    // failure with flag true; any other code returns false and is not handled
                    // here.
                    var isErrorHandled = false
                    val code = StatusCode.getEnum(it.error.code)
                    if (code == StatusCode.SC1660) {
                        fragment.updateIndentityResultFail(it.error.message, true)
                        isErrorHandled = true
                    }
                    return@onApiStatusCode isErrorHandled
                }
            }
            // Checked apart from the error branch, so both calls run if both halves are set.
            if (pair.second != null) {
                fragment.updateBankAccountExistResult()
            }
        }
    }
}
