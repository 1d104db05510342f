/*
 * Sends two deposit-record requests, one to cancel a deposit log and one to fetch an online-pay
 * deposit log, and passes each result back to the fragment. Each call reads the wrapper session
 * before it starts, so fragment updates run on the main thread only within that session's
 * lifecycle. Error parts go to status-code handling, data parts call a fragment method, and thrown
 * failures go to task-failure handling tagged with the matching ApiFailure.
 */
package net.ku.ku.activity.deposit.fragment

import androidx.core.util.Pair
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.GetMemberDepositLogOnlinePayByAccountIDReq
import net.ku.ku.data.api.request.UpdateMemberDepositLogCancelReq
import net.ku.ku.data.api.response.DataMessageResp
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode

class DepositRecordFragmentPresenter(fragment: DepositRecordFragment) : FragmentPresenter<DepositRecordFragment>(fragment) {
    val apiDeposit: BasePresenter.ApiDeposit

    init {
        apiDeposit = BasePresenter.ApiDeposit(BaseModel())
    }

    fun updateMemberDepositLogCancel(transactionNumber: String?, payWay: String?) {
        // Read before the request starts, so the later callback is bound to the session current
        // when the request was made.
        val session = wrapper.session
        apiDeposit.ApiUpdateMemberDepositLogCancel(UpdateMemberDepositLogCancelReq(transactionNumber, payWay))
                .done { pair: Pair<ErrorResp?, DataMessageResp?> ->
                    if (pair.first != null) {
                        KuHelper.onApiStatusCode(pair.first, fragment())
                    }
                    // Checked apart from the error, so a pair holding both an error and data runs
                    // both branches.
                    if (pair.second != null) {
                        runOnMainThreadInLifecycle({ fragment()?.updateDepositLogCancelResult() }, session)
                    }
                }
                .fail { e: Throwable? -> KuHelper.onTaskFailure(ApiFailure.ApiUpdateMemberDepositLogCancel, e, fragment()) }
    }

    fun getMemberDepositLogOnlinePayByAccountID(req: GetMemberDepositLogOnlinePayByAccountIDReq) {
        val session = wrapper.session
        apiDeposit.ApiGetMemberDepositLogOnlinePayByAccountID(req)
                .done { pair ->
                    if (pair.first != null) {
                        // SC1002 returns to the online-pay page with the server's message. SC1010
                        // and SC1011 show a blocking dialog that opens the trade record. Any other
                        // code gets the generic handling.
                        when (StatusCode.getEnum(pair.first?.error?.code)) {
                            StatusCode.SC1002 -> {
                                runOnMainThreadInLifecycle({ fragment()?.backOnlinePayPage(pair.first?.error?.message) }, session)
                            }
                            StatusCode.SC1010, StatusCode.SC1011 -> {
                                runOnMainThreadInLifecycle({
                                    // The !! requires a non-null error message for these codes.
                                    KuDialogHelper.showAndBlock(DialogMessage(fragment(), pair.first?.error?.message!!))
                                    {
                                        val dialog = SimpleMessageDialog(it)
                                        dialog.setListener { fragment()?.goTradeRecord() }
                                        dialog
                                    }
                                }, session)
                            }
                            else -> {
                                // Unlike the other branches, this call is not wrapped in
                                // runOnMainThreadInLifecycle.
                                KuHelper.onApiStatusCode(pair.first, fragment())
                            }
                        }
                    }
                    if (pair.second != null) {
                        // Passes null, which sets success apart from the SC1002 path that passes
                        // the server message.
                        runOnMainThreadInLifecycle({ fragment()?.backOnlinePayPage(null) }, session)
                    }
                }
                .fail { e: Throwable? -> KuHelper.onTaskFailure(ApiFailure.ApiGetMemberDepositLogOnlinePayByAccountID, e, fragment()) }
    }
}
