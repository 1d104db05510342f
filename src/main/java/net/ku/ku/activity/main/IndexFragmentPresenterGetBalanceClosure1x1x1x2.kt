/*
 * Updates the fragment's balance for the captured event with no data but with the captured status
 * code; skipped when no fragment is attached.
 */
package net.ku.ku.activity.main

import net.ku.ku.value.StatusCode

internal class IndexFragmentPresenterGetBalanceClosure1x1x1x2(private val presenter: IndexFragmentPresenter, private val event: Int,
                                      private val statusCode: StatusCode) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.updateBalance(event, null, statusCode)
    }
}
