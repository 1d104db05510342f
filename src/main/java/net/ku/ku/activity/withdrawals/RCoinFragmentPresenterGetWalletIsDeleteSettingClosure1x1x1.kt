/*
 * Routes an error from the wallet delete-setting request to the shared status-code handler,
 * together with the fragment, which may be null.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

internal class RCoinFragmentPresenterGetWalletIsDeleteSettingClosure1x1x1(private val resp: ErrorResp, private val presenter: RCoinFragmentPresenter) : () -> Unit {
    override fun invoke() {
        KuHelper.onApiStatusCode(resp, presenter.fragment())
    }
}
