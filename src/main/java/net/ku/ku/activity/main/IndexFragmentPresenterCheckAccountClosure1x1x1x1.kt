/*
 * When invoked, asks the presenter's current fragment, if any, to update the event's balance with
 * null data and the captured status code.
 */
package net.ku.ku.activity.main

import net.ku.ku.value.StatusCode

internal class IndexFragmentPresenterCheckAccountClosure1x1x1x1(private val presenter: IndexFragmentPresenter, private val event: Int,
                                         private val statusCode: StatusCode) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.updateBalance(event, null, statusCode)
    }
}
