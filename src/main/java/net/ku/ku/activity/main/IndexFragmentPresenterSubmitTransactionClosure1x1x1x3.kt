/*
 * Forwards the held event and statusCode to the fragment's updateBalance, with null as the middle
 * argument; skipped without a fragment.
 */
package net.ku.ku.activity.main

import net.ku.ku.value.StatusCode

internal class IndexFragmentPresenterSubmitTransactionClosure1x1x1x3(
    private val presenter: IndexFragmentPresenter,
    private val event: Int,
    private val statusCode: StatusCode
) : Function0<Unit> {

    override fun invoke() {
        presenter.fragment()?.updateBalance(event, null, statusCode)
    }
}
