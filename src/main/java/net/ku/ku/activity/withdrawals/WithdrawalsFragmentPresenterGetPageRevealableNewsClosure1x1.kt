/*
 * Handles the revealable-news result pair, treating its error half and its bulletin half
 * independently. If both are present, both branches run.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair

import net.ku.ku.activity.withdrawals.fragment.WithdrawalsFragmentKt
import net.ku.ku.data.api.response.BulletinResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.exception.ApiResponseException
import net.ku.ku.util.KuHelper
import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode

internal class WithdrawalsFragmentPresenterGetPageRevealableNewsClosure1x1(
    private val presenter: WithdrawalsFragmentPresenterKt,
    private val pair: Pair<ErrorResp?, BulletinResp?>
) : () -> Unit {
    override fun invoke() {
        val fragment: WithdrawalsFragmentKt? = presenter.fragment()
        // Any ErrorResp first goes to getDataError. Its status code then picks a follow-up step.
        pair.first?.let { errorResp ->
            fragment?.getDataError(errorResp)
            // fragment may be null here, so each branch uses safe calls, or passes the null on.
            when(StatusCode.getEnum(errorResp.error.code)) {
                // On SC1003 the news area is updated with null rather than left stale.
                StatusCode.SC1003 -> fragment?.updatePageRevealableAndCreditCardNews(null)
                // SC1002 and SC2001 are only logged, wrapped in an ApiResponseException. This
                // happens even without a fragment.
                StatusCode.SC1002,
                StatusCode.SC2001 -> {
                    Report.addApiFailureLog(ApiFailure.ApiGetRevealableNewsByCondition.getName(), ApiResponseException("ApiError", errorResp))
                }
                else -> KuHelper.onApiStatusCode(errorResp, fragment)
            }
        }
        // A BulletinResp updates the news whether or not an error was handled above.
        pair.second?.let { bulletinResp ->
            fragment?.updatePageRevealableAndCreditCardNews(bulletinResp)
        }
    }
}
