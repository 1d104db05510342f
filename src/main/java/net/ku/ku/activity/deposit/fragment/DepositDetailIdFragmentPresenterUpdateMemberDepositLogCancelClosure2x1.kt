/*
 * For a failed deposit cancel request, passes ApiFailure.ApiUpdateMemberDepositLogCancel, the
 * throwable and the fragment, which may be null, to KuHelper.onTaskFailure.
 */
package net.ku.ku.activity.deposit.fragment

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

/**
 * 呼叫使用者取消入款
 */
internal class DepositDetailIdFragmentPresenterUpdateMemberDepositLogCancelClosure2x1(private val result: Throwable, private val presenter: DepositDetailIdFragmentPresenter) : Function0<Unit> {
    override fun invoke() {
        KuHelper.onTaskFailure(ApiFailure.ApiUpdateMemberDepositLogCancel, result, presenter.fragment())
    }
}
