/*
 * Runs after an upload failure and asks the fragment, if still attached, to show its error
 * message.
 */
package net.ku.ku.activity.deposit.dialogFragment

/**
 * 上傳檔案錯誤
 */
internal class RebatePollingDialogFragmentPresenterUploadDetailsClosure2x1(
    private val presenter: RebatePollingDialogFragmentPresenter
): () -> Unit {

    override fun invoke() {
        presenter.fragment()?.showErrorMsg()
    }
}
