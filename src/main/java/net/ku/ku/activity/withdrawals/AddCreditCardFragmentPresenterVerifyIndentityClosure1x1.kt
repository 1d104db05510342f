/*
 * Applies an identity-verification result pair while the presenter has a fragment: the error half
 * goes through onApiStatusCode with a custom lambda, and the data half is passed on as the
 * verification result.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.VerifyIdentityResp
import net.ku.ku.util.KuHelper
import net.ku.ku.value.StatusCode

internal class AddCreditCardFragmentPresenterVerifyIndentityClosure1x1(
        private val presenter: AddCreditCardFragmentPresenter,
        private val pair: Pair<ErrorResp, DataResp<VerifyIdentityResp>>
) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.let { fragment ->
            if (pair.first != null) {
                // 前台去判斷驗證資料的狀態
                KuHelper.onApiStatusCode(pair.first, fragment) {
                    var isErrorHandled = false
                    val code = StatusCode.getEnum(it.error.code)
                    // SC4000, SC4001 and SC4002 return false, so this lambda leaves them to
                    // onApiStatusCode; every other code is treated as handled here.
                    if (code == StatusCode.SC4000 || code == StatusCode.SC4001 || code == StatusCode.SC4002) {
                        isErrorHandled = false
                    } else {
                        val errMsg = it.error.message
                        // Only SC1332 passes true as the second argument; for example SC1332 gives
                        // (message, true), and any other handled code gives (message, false).
                        if (code == StatusCode.SC1332) {
                            fragment.updateIndentityResultFail(errMsg, true)
                        } else {
                            fragment.updateIndentityResultFail(errMsg, false)
                        }
                        isErrorHandled = true
                    }
                    return@onApiStatusCode isErrorHandled
                }
            }
            // Checked apart from the error branch, so both run if both halves are set; the !!
            // relies on this null check.
            if (pair.second != null) {
                fragment.updateIndentityResult(pair.second!!.data)
            }
        }
    }
}
