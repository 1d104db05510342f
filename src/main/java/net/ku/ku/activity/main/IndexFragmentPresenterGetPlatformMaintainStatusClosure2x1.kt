/*
 * Calls updateTransferMaintain with 1 on the presenter's fragment, skipped when fragment() is
 * null.
 */
package net.ku.ku.activity.main

internal class IndexFragmentPresenterGetPlatformMaintainStatusClosure2x1(private val presenter: IndexFragmentPresenter) : Function0<Unit> {

    override fun invoke() {
        presenter.fragment()?.updateTransferMaintain(1)
    }
}
