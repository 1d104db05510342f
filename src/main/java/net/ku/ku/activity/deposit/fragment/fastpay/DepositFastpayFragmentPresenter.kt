/*
 * Asks the deposit API for payment options for a deposit type and amount, then handles the result
 * on three paths. A status part goes to KuHelper's status handler. A payload part is handed to the
 * fragment's updatePayment on the main thread. A task failure goes to KuHelper's failure handler,
 * tagged as ApiGetPayment.
 */
package net.ku.ku.activity.deposit.fragment.fastpay

import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

class DepositFastpayFragmentPresenter(fragment: DepositFastpayFragment) : FragmentPresenter<DepositFastpayFragment>(fragment) {

    val apiDeposit = BasePresenter.ApiDeposit(BaseModel())

    fun getPayment(depositType: Int, amt: Int) {
        val req = HashMap<String, Number>()
        req["DepositType"] = depositType
        req["Amt"] = amt

        // Read before the asynchronous call and passed with the update to
        // runOnMainThreadInLifecycle.
        val session = wrapper.session
        apiDeposit.ApiGetPayment(req, javaClass.simpleName)
            .done { result ->
                result.first?.let {
                    KuHelper.onApiStatusCode(it, fragment())
                }
                result.second?.let {
                    runOnMainThreadInLifecycle({
                        fragment()?.updatePayment(it.data)
                    }, session)
                }
            }.fail { exception ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetPayment, exception, fragment())
            }
    }
}
