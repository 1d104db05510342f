/*
 * Forwards the captured ErrorResp to getDataError on the presenter's fragment; nothing happens
 * when fragment() returns null.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.data.api.response.ErrorResp

internal class DepositFragmentPresenterGetMemberGlobalDepositSettingBonusClosure1x1x1(
        private val presenter: DepositFragmentPresenter,
        private val error: ErrorResp
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(error)
    }
}
