/*
 * Calls two withdrawal rebate APIs through ApiPolling and routes the results back to the fragment.
 * A result is a pair: an error half shows a message and leaves the page, and a data half passes
 * the order on or finishes the payment. Both halves are checked on their own, so if both are set,
 * both UI actions are posted. Request failures go to KuHelper.onTaskFailure.
 */
package net.ku.ku.activity.deposit.dialogFragment

import androidx.core.util.Pair

import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.GetMemberWithdrawalLogRebateByTransactionNumberReq
import net.ku.ku.data.api.request.UpdateRebatePayerAccountNameReq
import net.ku.ku.data.api.response.DataMessageResp
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetMemberWithdrawalLogRebateByTransactionNumberResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

class WithdrawalRebatePollingDialogFragmentPresenter(fragment: WithdrawalRebatePollingDialogFragment) :
    FragmentPresenter<WithdrawalRebatePollingDialogFragment>(fragment) {

    private val baseModel: BaseModel = BaseModel()
    private val apiPolling: BasePresenter.ApiPolling = BasePresenter.ApiPolling(baseModel)

    /**
     * 輪詢注單
     */
    fun getMemberWithdrawalLogRebateByTransactionNumber(req: GetMemberWithdrawalLogRebateByTransactionNumberReq) {
        // The session is read before the request starts. It is then passed with each UI action to
        // runOnMainThreadInLifecycle, which decides whether the action still runs.
        val session = wrapper.session
        apiPolling.ApiGetMemberWithdrawalLogRebateByTransactionNumber(req)
            .done { pair: Pair<ErrorResp?, DataResp<GetMemberWithdrawalLogRebateByTransactionNumberResp>?> ->
                pair.first?.let { resp ->
                    runOnMainThreadInLifecycle(
                        {
                            // The server's error message is shown, and the fragment leaves the
                            // page.
                            fragment()?.apply { showErrorMsgBackPage(resp.error.message) }
                        }, session
                    )
                }
                pair.second?.let { resp ->
                    runOnMainThreadInLifecycle(
                        {
                            // The response data goes to the fragment's getOrder for display or
                            // further polling.
                            fragment()?.apply { getOrder(resp.data) }
                        }, session
                    )
                }
            }
            .fail { e: Throwable ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiGetMemberWithdrawalLogRebateByTransactionNumber,
                    e,
                    fragment()
                )
            }
    }

    /**
     * 代付款人資料
     */
    fun updateRebatePayerAccountName(req: UpdateRebatePayerAccountNameReq) {
        // The session is captured here for the same reason as in the order query.
        val session = wrapper.session
        apiPolling.ApiUpdateRebatePayerAccountName(req)
            .done { pair: Pair<ErrorResp?, DataMessageResp?> ->
                pair.first?.let { resp ->
                    runOnMainThreadInLifecycle(
                        {
                            fragment()?.apply { showErrorMsgBackPage(resp.error.message) }
                        }
                        ,session
                    )
                }
                // Only the presence of the data response matters here. Its content is not read.
                pair.second?.let {
                    runOnMainThreadInLifecycle(
                        {
                            // The payer name update counts as the final step, so the fragment
                            // completes the payment.
                            fragment()?.apply { donePayment() }
                        }
                        ,session
                    )
                }
            }
            .fail { e: Throwable ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiUpdateRebatePayerAccountName,
                    e,
                    fragment()
                )
            }
    }
}
