/*
 * Tells the presenter's fragment, if attached, to update transfer maintenance with the value 1.
 */
package net.ku.ku.activity.main

internal class IndexFragmentPresenterGetBalanceClosure2x1(private val presenter: IndexFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.updateTransferMaintain(1)
    }
}
