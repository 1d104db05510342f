/*
 * Calls showRightReceive on the presenter's fragment, skipped when fragment() returns null.
 */
package net.ku.ku.activity.main

internal class IndexFragmentPresenterGetShowDrawPageCategoryClosure1x1x1(private val presenter: IndexFragmentPresenter) : Function0<Unit> {

    override fun invoke() {
        presenter.fragment()?.showRightReceive()
    }
}
