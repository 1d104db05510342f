/*
 * Hands ApiFailure.ApiGetPayment, the throwable and the possibly null fragment to
 * KuHelper.onTaskFailure when the payment info request fails.
 */
package net.ku.ku.activity.deposit.fragment

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

/**
 * 付款資訊
 */
internal class DepositDetailIdFragmentPresenterGetPaymentClosure2x1(private val result: Throwable, private val presenter: DepositDetailIdFragmentPresenter) : Function0<Unit> {
    override fun invoke() {
        KuHelper.onTaskFailure(ApiFailure.ApiGetPayment, result, presenter.fragment())
    }
}
