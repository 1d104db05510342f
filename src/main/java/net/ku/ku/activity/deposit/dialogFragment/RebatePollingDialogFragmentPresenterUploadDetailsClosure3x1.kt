/*
 * Passes an upload progress value to the fragment's upload dialog. It does nothing once the
 * fragment is gone.
 */
package net.ku.ku.activity.deposit.dialogFragment

internal class RebatePollingDialogFragmentPresenterUploadDetailsClosure3x1(
    private val presenter: RebatePollingDialogFragmentPresenter,
    private val progress: Int
) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.setUpLoadDialogProgressStatus(progress)
    }
}
