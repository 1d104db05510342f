/*
 * Closure that passes a possibly null ErrorResp from the level-type setting fetch to the
 * fragment's getDataError.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp

internal class UsdtFragmentPresenterGetMemberGlobalWithdrawalLevelTypeSettingByLevelTypePromiseClosure1x1x1(
    private val presenter: UsdtFragmentPresenter,
    private val resp: ErrorResp?
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(resp)
    }
}
