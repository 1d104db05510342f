/*
 * Passes the captured ErrorResp and the presenter's fragment to KuHelper.onApiStatusCode, with the
 * fragment read at invoke time and passed on even when it is null.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

internal class UsdtFragmentPresenterGetWalletIsDeleteSettingClosure1x1x1(private val resp: ErrorResp,
                                                                   private val presenter: UsdtFragmentPresenter) : Function0<Unit> {
    override fun invoke() {
        KuHelper.onApiStatusCode(resp, presenter.fragment())
    }
}
