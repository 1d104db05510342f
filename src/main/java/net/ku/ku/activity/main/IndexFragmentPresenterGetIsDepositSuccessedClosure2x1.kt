/*
 * Logs a thrown failure of the deposit-success check to the API failure report.
 */
package net.ku.ku.activity.main

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

internal class IndexFragmentPresenterGetIsDepositSuccessedClosure2x1(private val throwable: Throwable) : () -> Unit {

    override fun invoke() {
        Report.addApiFailureLog(ApiFailure.ApiGetIsDepositSuccessed.getName(), throwable)
    }

}
