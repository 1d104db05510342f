/*
 * Updates the fragment's balance for the captured event with both the data and the status code set
 * to null.
 */
package net.ku.ku.activity.main

internal class IndexFragmentPresenterGetBalanceClosure1x1x1x1(private val presenter: IndexFragmentPresenter, private val event: Int) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.updateBalance(event, null, null)
    }
}
