/*
 * Reports a data error with no ErrorResp to the presenter's fragment, if fragment() returns one.
 */
package net.ku.ku.activity.deposit

internal class DepositFragmentPresenterGetMemberDepositInfoByAccountIDPromiseClosure2x1(
        private val presenter: DepositFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(null)
    }
}
