/*
 * On status code TSC6002 reissues getMemberInfoByDepositVerify on the presenter and logs the error
 * message; any other code is passed to the fragment via getDataError.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.Report
import net.ku.ku.value.StatusCode

internal class DepositFragmentPresenterGetMemberInfoByDepositVerifyClosure1x1x1(
        private val error: ErrorResp,
        private val presenter: DepositFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        if (StatusCode.getEnum(error.error.code) == StatusCode.TSC6002) {
            // Each TSC6002 reply triggers another request; no retry count is kept here.
            presenter.getMemberInfoByDepositVerify()
            Report.addApiFailureLog("TSC6002", error.error.message)
        } else {
            presenter.fragment()?.getDataError(error)
        }
    }
}
