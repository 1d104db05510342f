/*
 * Forwards to the fragment's updateMemberDepositLogCancel, and does nothing once the presenter has
 * no fragment.
 */
package net.ku.ku.activity.deposit.fragment


/**
 *  呼叫使用者取消入款
 */
internal class DepositDetailIdFragmentPresenterUpdateMemberDepositLogCancelClosure1x2x1(private val presenter: DepositDetailIdFragmentPresenter) : Function0<Unit> {
    override fun invoke() {
        presenter.fragment()?.updateMemberDepositLogCancel()
    }
}
