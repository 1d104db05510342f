/*
 * Callback that forwards the ErrorResp it captured at construction to the fragment's getDataError,
 * so each instance reports exactly that one error.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.data.api.response.ErrorResp

internal class NewPlatformTransferFragmentPresenterGetPlatformTransferRecordsGamesListClosure1x1x2(private val presenter: NewPlatformTransferFragmentPresenter,
                                     private val errorResp: ErrorResp) : () -> Unit {

    override fun invoke() {
        // 確保 View 是存活狀態
        presenter.fragment()?.getDataError(errorResp)
    }
}
