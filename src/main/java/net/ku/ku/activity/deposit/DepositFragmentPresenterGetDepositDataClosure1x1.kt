/*
 * Asks the fragment, if one is returned, to refresh its view through updateView(true).
 */
package net.ku.ku.activity.deposit

internal class DepositFragmentPresenterGetDepositDataClosure1x1(private val presenter: DepositFragmentPresenter) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.updateView(true)
    }
}
