/*
 * Requests the payment options for a deposit type and amount, and hands the returned list to
 * DepositAlipayOnlineTransferFragment. An error response goes straight to KuHelper.onApiStatusCode
 * from the done callback. The data list is delivered on the main thread under the session read
 * before the request. A rejected request goes to KuHelper.onTaskFailure.
 */
package net.ku.ku.activity.deposit.fragment.alipay

import androidx.core.util.Pair
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetPaymentResItem
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

class DepositAlipayOnlineTransferFragmentPresenter(fragment: DepositAlipayOnlineTransferFragment) : FragmentPresenter<DepositAlipayOnlineTransferFragment>(fragment) {
    val apiDeposit: BasePresenter.ApiDeposit = BasePresenter.ApiDeposit(BaseModel())

    fun getPayment(depositType: Int, amt: Int) {
        val body: MutableMap<String, Int?> = HashMap()
        body["DepositType"] = depositType
        body["Amt"] = amt
        // IsTradingPage is fixed at 1 for every call from this presenter, while DepositType and
        // Amt are passed through unchanged.
        body["IsTradingPage"] = 1
        val session = wrapper.session
        apiDeposit.ApiGetPayment(body, javaClass.getSimpleName())
            .done { result: Pair<ErrorResp?, DataResp<MutableList<GetPaymentResItem?>>?> ->
                if (result.first != null) {
                    // Unlike the data branch below, this call is not wrapped in
                    // runOnMainThreadInLifecycle, and it receives fragment() even if that is null.
                    KuHelper.onApiStatusCode(result.first!!, fragment())
                }

                if (result.second != null) {
                    runOnMainThreadInLifecycle({
                        if (fragment() != null) {
                            fragment()?.updatePayment(result.second!!.data)
                        }
                    }, session)
                }
            }
            .fail { e: Throwable ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetPayment, e, fragment())
            }
    }
}
