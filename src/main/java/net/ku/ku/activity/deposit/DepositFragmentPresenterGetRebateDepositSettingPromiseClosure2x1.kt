/*
 * Callback that calls getDataError with null on the presenter's fragment, and is skipped when
 * fragment() returns null.
 */
package net.ku.ku.activity.deposit

internal class DepositFragmentPresenterGetRebateDepositSettingPromiseClosure2x1(private val presenter: DepositFragmentPresenter) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(null)
    }
}
