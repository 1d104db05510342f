/*
 * Closure that passes a failed withdrawal-log creation's error message to the fragment's errorSec,
 * and is skipped when no fragment exists.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp

internal class UsdtFragmentPresenterCreateMemberWithdrawalLogDigiPayClosure1x1x1(
    private val presenter: UsdtFragmentPresenter,
    private val resp: ErrorResp
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.errorSec(resp.error.message)
    }
}
