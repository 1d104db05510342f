/*
 * Callback that records the stored throwable in the Report failure log under the ApiGetBalance
 * failure name; it touches no view.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

internal class NewPlatformTransferFragmentPresenterBalanceWindowGetBalanceClosure2x1(val throwable: Throwable) : () -> Unit {override fun invoke() { Report.addApiFailureLog(ApiFailure.ApiGetBalance.getName(), throwable) } }
