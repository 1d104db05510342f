/*
 * Function object that, once invoked, hands the captured error response's message to the
 * presenter's fragment.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.data.api.response.ErrorResp

/**
 * 全部返回錯誤時顯示錯誤訊息並跳轉頁面。
 */
internal class NewPlatformTransferFragmentPresenterTransferAllBackToMainClosure1x1x1x1(
    private val presenter: NewPlatformTransferFragmentPresenter,
    private val errorResp: ErrorResp,
) : () -> Unit {
    override fun invoke() {
        // Nothing happens when fragment() returns null.
        presenter.fragment()?.showErrorMessageAndChangePage(errorResp.error.message)
    }
}
