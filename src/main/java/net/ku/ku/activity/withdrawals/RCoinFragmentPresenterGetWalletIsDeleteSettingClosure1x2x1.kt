/*
 * Passes the boolean from a successful wallet delete-setting response to the fragment's
 * updateCardSetting, and skips the call when no fragment is attached.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.DataResp

internal class RCoinFragmentPresenterGetWalletIsDeleteSettingClosure1x2x1(private val presenter: RCoinFragmentPresenter, private val resp: DataResp<Boolean>) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.updateCardSetting(resp.data)
    }
}
