/*
 * Calls goDepositDetailFragment with a null record and the captured position, but only when
 * fragment() returns a fragment.
 */
package net.ku.ku.activity.deposit

internal class DepositFragmentPresenterGetMemberDepositLogOnlinePayByAccountIDClosure1x3(private val presenter: DepositFragmentPresenter,
                                                      private val position: Int) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.goDepositDetailFragment(null, position)
    }
}
