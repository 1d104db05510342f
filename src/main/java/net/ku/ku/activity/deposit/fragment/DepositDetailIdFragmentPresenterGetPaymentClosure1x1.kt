/*
 * Passes the payment info response to the fragment, together with the deposit type and amount
 * captured when this callback was created.
 */
package net.ku.ku.activity.deposit.fragment

import android.view.View
import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetPaymentResItem

/**
 * 付款資訊
 */
internal class DepositDetailIdFragmentPresenterGetPaymentClosure1x1(private val pair: Pair<ErrorResp?, DataResp<List<GetPaymentResItem>>?>, private val presenter: DepositDetailIdFragmentPresenter, private val depositType: Int, private val amt: Long, private val dialogRestrictView: View) :
    Function0<Unit> {
    override fun invoke() {
        // Only the error path also gets dialogRestrictView; both slots are checked, so a pair
        // holding both calls getPaymentError before getPayment.
        pair.first?.also { presenter.fragment()?.getPaymentError(it, depositType, amt, dialogRestrictView) }
        pair.second?.also { presenter.fragment()?.getPayment(it.data, depositType, amt) }
    }
}
