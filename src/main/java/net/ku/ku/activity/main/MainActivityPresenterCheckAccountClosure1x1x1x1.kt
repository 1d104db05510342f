/*
 * Clears the shown balance by passing null along with the given status code, which may itself be
 * null.
 */
package net.ku.ku.activity.main

import net.ku.ku.value.StatusCode

class MainActivityPresenterCheckAccountClosure1x1x1x1(private val presenter:MainActivityPresenterKt, private val statusCode: StatusCode?) : () -> Unit{
    override fun invoke() {
        presenter.activity()?.updateBalance(null, statusCode)
    }
}
