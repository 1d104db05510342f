/*
 * Callback that shows the captured error's message and asks the fragment to reload, reading the
 * message before the null check so it is extracted even when no view exists.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.data.api.response.ErrorResp

internal class NewPlatformTransferFragmentPresenterSubmitTransactionClosure1x1x1x5(private val errorResp: ErrorResp,
                                 private val presenter: NewPlatformTransferFragmentPresenter) : () -> Unit {

    override fun invoke() {
        // 確保 View 是存活狀態
        val message = errorResp.error.message
        presenter.fragment()?.showMessageAndReload(message)
    }
}
