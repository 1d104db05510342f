/*
 * Callback that passes a bulletin response pair to the fragment. An ErrorResp in the first slot is
 * sorted by status code: one code clears the news, two are logged as API failures, and any other
 * goes to the shared status-code handler. A non-null BulletinResp is then shown whether or not an
 * error was handled first.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair

import net.ku.ku.data.api.response.BulletinResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.exception.ApiResponseException
import net.ku.ku.util.KuHelper
import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode

internal class WithdrawalsRebateFragmentPresenterGetPageRevealableNewsClosure1x1(private val presenter: WithdrawalsRebateFragmentPresenterKt,
                                                                                 private val pair: Pair<ErrorResp, BulletinResp>) : () -> Unit {

    override fun invoke() {
        val withdrawalFragmentImpl = presenter.fragment()
        pair.first?.also { errorResp ->
            when (StatusCode.getEnum(errorResp.error.code)) {
                // SC1003 is treated as having no news, so the fragment gets null news rather than
                // an error.
                StatusCode.SC1003 -> {
                    withdrawalFragmentImpl?.updatePageRevealableAndCreditCardNews(null)
                }

                StatusCode.SC1002, StatusCode.SC2001 -> {
                    withdrawalFragmentImpl?.getDataError(errorResp)
                    Report.addApiFailureLog(ApiFailure.ApiGetRevealableNewsByMultipleCondition
                            .getName(), ApiResponseException("ApiError", errorResp))
                }

                else -> {
                    withdrawalFragmentImpl?.getDataError(errorResp)
                    KuHelper.onApiStatusCode(errorResp, withdrawalFragmentImpl)
                }
            }
        }
        // This check does not depend on the error branch, so a pair that holds both an error and a
        // body triggers both updates.
        if (pair.second != null) {
            withdrawalFragmentImpl?.updatePageRevealableAndCreditCardNews(pair.second)
        }
    }
}
