/*
 * Calls updateTransferMaintain with 0 on the presenter's fragment, skipped when fragment() is
 * null.
 */
package net.ku.ku.activity.main

internal class IndexFragmentPresenterGetPlatformMaintainStatusClosure1x1x2(private val presenter: IndexFragmentPresenter) : Function0<Unit> {

    override fun invoke() {
        presenter.fragment()?.updateTransferMaintain(0)
    }
}
