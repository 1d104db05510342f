/*
 * Pushes the Boolean data of the captured DataResp into updateCardSetting on the presenter's
 * fragment when invoked, and skips this if fragment() returns null.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.DataResp

internal class UsdtFragmentPresenterGetWalletIsDeleteSettingClosure1x2x1(private val presenter: UsdtFragmentPresenter,
                                                                private val resp: DataResp<Boolean>) : Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.updateCardSetting(resp.data)
    }
}
