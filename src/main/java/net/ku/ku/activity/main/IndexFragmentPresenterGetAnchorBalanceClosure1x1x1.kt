/*
 * Passes a null anchor balance to the presenter's fragment when one is attached.
 */
package net.ku.ku.activity.main

internal class IndexFragmentPresenterGetAnchorBalanceClosure1x1x1(private val presenter: IndexFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.updateAnchorBalance(null)
    }
}
