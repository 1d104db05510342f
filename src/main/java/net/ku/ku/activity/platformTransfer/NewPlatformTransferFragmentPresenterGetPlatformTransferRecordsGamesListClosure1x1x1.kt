/*
 * Callback that passes null to the fragment's transfer-records game list update, and is skipped
 * when fragment() returns null.
 */
package net.ku.ku.activity.platformTransfer

internal class NewPlatformTransferFragmentPresenterGetPlatformTransferRecordsGamesListClosure1x1x1(private val presenter: NewPlatformTransferFragmentPresenter) : () -> Unit {

    override fun invoke() {
        // 確保 View 是存活狀態
        presenter.fragment()?.updateTransferRecordsGamesList(null)
    }
}
