/*
 * Drives the Alipay exclusive deposit apply screen. Each method sends one deposit request through
 * apiDeposit and sends the result back to the fragment. In every done callback, a non-null first
 * element of the pair goes to KuHelper.onApiStatusCode. A non-null second element is unwrapped and
 * passed to a fragment update method on the main thread through runOnMainThreadInLifecycle, and a
 * failed task goes to KuHelper.onTaskFailure with its own ApiFailure value. The wrapper session is
 * read before each request and passed along with that update.
 */
package net.ku.ku.activity.deposit.fragment.alipay

import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CreateMemberDepositLogAliPayReq
import net.ku.ku.data.api.request.UpdateMemberDepositLogCancelReq
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

class DepositAlipayExclusiveApplyFragmentPresenter(fragment: DepositAlipayExclusiveApplyFragment) : FragmentPresenter<DepositAlipayExclusiveApplyFragment>(fragment) {
    /**
     * apiDeposit is built on this BaseModel instance, so the two are created together with the
     * presenter.
     */
    val baseModel = BaseModel()
    val apiDeposit = BasePresenter.ApiDeposit(baseModel)

    fun getMemberDWAliPayInfoByAccountID() {
        val session = wrapper.session
        apiDeposit.ApiGetMemberDWAliPayInfoByAccountID().done { pair ->
            pair.first?.apply {
                KuHelper.onApiStatusCode(this, fragment())
            }
            pair.second?.apply {
                // The fragment receives getData() from the second element. If fragment() is null
                // by then, the safe call skips the update.
                runOnMainThreadInLifecycle({ fragment()?.updateMemberDWAliPayInfo(this.getData()) }, session)
            }
        }.fail { e -> KuHelper.onTaskFailure(ApiFailure.ApiGetMemberDWAliPayInfoByAccountID, e, fragment()) }
    }

    fun createMemberDepositLogAliPAy(payerAccountNo: String  // 存款人支付宝帐号
            , payeeAccountNo: String // 收款人帐号
            , transactionNumber: String  // Alipay綁定帳號交易單號
            , amount: Float  // Alipay存款金额
    ) {
        // The four arguments go straight into the request, and transactionNumber becomes
        // aliPayTransactionNumber.
        val createMemberDepositLogAliPayReq = CreateMemberDepositLogAliPayReq().apply {
            this.payerAccountNo = payerAccountNo
            this.payeeAccountNo = payeeAccountNo
            aliPayTransactionNumber = transactionNumber
            depositAmount = amount
        }

        val session = wrapper.session
        apiDeposit.ApiCreateMemberDepositLogAliPay(createMemberDepositLogAliPayReq).done { pair ->
            pair.first?.apply {
                KuHelper.onApiStatusCode(this, fragment())
            }
            pair.second?.apply {
                runOnMainThreadInLifecycle({ fragment()?.updateCreateMemberDepositLogAliPAy(this.getData()) }, session)
            }
        }.fail { e -> KuHelper.onTaskFailure(ApiFailure.ApiCreateMemberDepositLogAliPay, e, fragment()) }
    }

    fun updateMemberDepositLogCancel(transactionNumber: String, payway: String) {
        val session = wrapper.session
        apiDeposit.ApiUpdateMemberDepositLogCancel(UpdateMemberDepositLogCancelReq(transactionNumber, payway)).done { pair ->
            pair.first?.apply {
                KuHelper.onApiStatusCode(this, fragment())
            }
            pair.second?.apply {
                // Unlike the other two calls, only the result's message reaches the fragment, not
                // its data.
                runOnMainThreadInLifecycle({ fragment()?.updateDepositLogCancelResult(this.getMessage()) }, session)
            }
        }.fail { e -> KuHelper.onTaskFailure(ApiFailure.ApiUpdateMemberDepositLogCancel, e, fragment()) }
    }
}
