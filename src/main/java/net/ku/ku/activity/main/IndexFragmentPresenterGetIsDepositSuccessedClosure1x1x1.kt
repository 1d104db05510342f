/*
 * Logs an API error response for the deposit-success check, first wrapping the captured ErrorResp
 * in an ApiResponseException labelled ApiError.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.exception.ApiResponseException
import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

internal class IndexFragmentPresenterGetIsDepositSuccessedClosure1x1x1(private val resp: ErrorResp) : () -> Unit {

    override fun invoke() {
        Report.addApiFailureLog(ApiFailure.ApiGetIsDepositSuccessed.getName(), ApiResponseException("ApiError", resp))
    }

}
