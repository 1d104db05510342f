/*
 * Deferred action that pushes an upload progress value to the fragment's dialog; progress must be
 * non-null whenever a fragment exists, or the !! throws.
 */
package net.ku.ku.activity.member.trade

internal class TradeFragmentPresenterUploadDetailsClosure3x1(private val presenter: TradeFragmentPresenter, private val progress: Int?) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.setUpLoadDialogProgressStatus(progress!!)
    }
}
