/*
 * An action that forwards the held error response, together with the presenter's current fragment,
 * to KuHelper.onApiStatusCode, and does nothing else.
 */
package net.ku.ku.activity.withdrawals

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuHelper

/**
 * 處理API錯誤狀態碼的action
 */
internal class AddWalletFragmentPresenterGetMemberWithdrawalCryptoInfoByAccountIDClosure1x1x1(private val resp: ErrorResp, private val presenter: AddWalletFragmentPresenter) : () -> Unit {
    override fun invoke() {
        KuHelper.onApiStatusCode(resp, presenter.fragment())
    }
}
