/*
 * Passes the held toGameType string to the fragment's showErrorMsg; nothing happens when the
 * presenter has no fragment.
 */
package net.ku.ku.activity.main

internal class IndexFragmentPresenterSubmitTransactionClosure1x1x1x1(
    private val presenter: IndexFragmentPresenter,
    private val toGameType: String
) : Function0<Unit> {

    override fun invoke() {
        presenter.fragment()?.showErrorMsg(toGameType)
    }
}
