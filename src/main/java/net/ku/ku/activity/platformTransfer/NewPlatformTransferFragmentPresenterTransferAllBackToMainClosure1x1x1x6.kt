/*
 * When invoked, hands the captured error message to the fragment's platformMaintain display
 * instead of showErrorMessage.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.data.api.response.ErrorResp

/**
 * 平台維護中顯示提示文字。
 */
internal class NewPlatformTransferFragmentPresenterTransferAllBackToMainClosure1x1x1x6(
    private val presenter: NewPlatformTransferFragmentPresenter,
    private val errorResp: ErrorResp,
) : () -> Unit {
    override fun invoke() {
        // Nothing happens when fragment() is null.
        presenter.fragment()?.platformMaintain(errorResp.error.message)
    }
}
