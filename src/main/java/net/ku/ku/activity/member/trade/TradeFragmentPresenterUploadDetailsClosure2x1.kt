/*
 * Deferred action that asks the fragment to show its error message, if fragment() returns one.
 */
package net.ku.ku.activity.member.trade

internal class TradeFragmentPresenterUploadDetailsClosure2x1(private val presenter: TradeFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.showErrorMsg()
    }
}
