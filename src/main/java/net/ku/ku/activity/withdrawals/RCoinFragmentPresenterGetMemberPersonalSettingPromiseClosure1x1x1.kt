/*
 * Forwards an error response from the personal setting request to getDataError on the fragment, if
 * one is attached.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp

internal class RCoinFragmentPresenterGetMemberPersonalSettingPromiseClosure1x1x1(private val presenter: RCoinFragmentPresenter, private val resp: ErrorResp) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(resp)
    }
}
