/*
 * Holds the error response and, when invoked, passes its error message to the fragment's plain
 * error display.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.data.api.response.ErrorResp

/**
 * 全部返回時顯示錯誤訊息。
 */
internal class NewPlatformTransferFragmentPresenterTransferAllBackToMainClosure1x1x1x5(
    private val presenter: NewPlatformTransferFragmentPresenter,
    private val errorResp: ErrorResp,
) : () -> Unit {
    override fun invoke() {
        // The call is skipped if fragment() is null.
        presenter.fragment()?.showErrorMessage(errorResp.error.message)
    }
}
