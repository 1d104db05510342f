/*
 * Delivers a personal setting request error to the fragment's getDataError, and is skipped when
 * the presenter returns no fragment.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp

internal class WithdrawalsFragmentPresenterGetMemberPersonalSettingPromiseClosure1x1x1(
    private val presenter: WithdrawalsFragmentPresenterKt,
    private val error: ErrorResp
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(error)
    }
}
