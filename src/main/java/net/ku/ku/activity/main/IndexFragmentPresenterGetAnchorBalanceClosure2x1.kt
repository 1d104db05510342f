/*
 * Passes a null anchor balance to the presenter's fragment, if one is attached.
 */
package net.ku.ku.activity.main

internal class IndexFragmentPresenterGetAnchorBalanceClosure2x1(private val presenter: IndexFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.updateAnchorBalance(null)
    }
}
