/*
 * Handles a thrown failure of the amount-display setting request: it logs the throwable under its
 * ApiFailure name, then reports an error with no response body to the fragment.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure

internal class DepositFragmentPresenterGetAmountDisplayMemberGlobalDepositSettingPromiseClosure2x1(private val throwable: Throwable, private val presenter: DepositFragmentPresenter) : () -> Unit {
    override fun invoke() {
        // The log call comes before the fragment check, so the failure is recorded even when no
        // fragment is returned.
        Report.addApiFailureLog(ApiFailure.ApiGetAmountDisplayMemberGlobalDepositSetting.getName(), throwable)

        val fragment = presenter.fragment() ?: return

        fragment.getDataError(null)
    }
}
