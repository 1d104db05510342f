/*
 * Requests payment details for a deposit type and amount through ApiDeposit: a non-null status
 * goes to KuHelper, non-null data updates the fragment, and a failed task is reported as
 * ApiGetPayment.
 */
package net.ku.ku.activity.deposit.fragment.alipay

import java.util.HashMap
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

class DepositAlipayExclusiveFragmentPresenter(
    fragment: DepositAlipayExclusiveFragment
) : FragmentPresenter<DepositAlipayExclusiveFragment>(fragment) {

    val baseModel: BaseModel = BaseModel()
    val apiDeposit: BasePresenter.ApiDeposit = BasePresenter.ApiDeposit(baseModel)

    fun getPayment(depositType: Int, amt: Int) {
        val paramMap: MutableMap<String, Any> = HashMap(2)
        paramMap["DepositType"] = depositType
        paramMap["Amt"] = amt
        // Read before the request is sent, so the later UI update receives the session that was
        // current at request time.
        val session = wrapper.session
        apiDeposit.ApiGetPayment(paramMap, javaClass.simpleName)
            .done { pair ->
                if (pair.first != null) {
                    KuHelper.onApiStatusCode(pair.first!!, fragment())
                }
                // Checked apart from the status, so one response can both report a status and
                // update the payment.
                if (pair.second != null) {
                    val dataResp = pair.second
                    runOnMainThreadInLifecycle({
                        fragment()?.updatePayment(dataResp!!.data)
                    }, session)
                }
            }
            .fail {
                KuHelper.onTaskFailure(ApiFailure.ApiGetPayment, it, fragment())
            }
    }
}
