/*
 * Forwards an error response from the level-type setting request to the fragment's getDataError,
 * whereas the 2x1 variant passes null instead.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp

internal class RCoinFragmentPresenterGetMemberGlobalWithdrawalLevelTypeSettingByLevelTypePromiseClosure1x1x1(private val presenter: RCoinFragmentPresenter, private val resp: ErrorResp) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(resp)
    }
}
