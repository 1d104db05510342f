/*
 * Runs three deposit API calls for the exclusive WeChat deposit screen and passes their results
 * back to its fragment. Each method builds a request and reads the wrapper session before the
 * asynchronous call starts. When the call completes, the result arrives as a pair. An error
 * response in first goes to KuHelper.onApiStatusCode. A success response in second is handed to
 * the fragment on the main thread through runOnMainThreadInLifecycle, together with that session.
 * Task failures go to KuHelper.onTaskFailure with the ApiFailure value for that call.
 */
package net.ku.ku.activity.deposit.fragment.wechat

import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CreateMemberDepositLogReq
import net.ku.ku.data.api.request.GetMemberDepositLogWeixinReq
import net.ku.ku.data.api.response.GetMemberDepositLogWeixinResp
import net.ku.ku.data.api.response.GetPaymentResItem
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

class DepositWechatExclusiveFragmentPresenter(fragment: DepositWechatExclusiveFragment) :
    FragmentPresenter<DepositWechatExclusiveFragment>(fragment) {

    val baseModel = BaseModel()
    val apiDeposit = BasePresenter.ApiDeposit(baseModel)

    /**
     * 獲取可用存款帳號列表
     */
    fun getPayment(depositType: Int, amt: Int) {
        // The initial capacity of 2 matches the two keys sent, DepositType and Amt.
        val opt = HashMap<String, Any>(2)
        opt["DepositType"] = depositType
        opt["Amt"] = amt
        // The session is captured here, before the request, so the later UI update is tied to the
        // session that was current when the call was made.
        val reportSession = wrapper.session
        val tag = this.javaClass.simpleName
        apiDeposit.ApiGetPayment(opt, tag).done {
            // The error and success branches are checked separately, so if both parts of the pair
            // are non-null, both are handled.
            it.first?.let { errorResp ->
                KuHelper.onApiStatusCode(errorResp, fragment())
            }
            it.second?.let { resp ->
             runOnMainThreadInLifecycle({
                    // resp.data is handed to the fragment unchanged.
                    fragment()?.updatePayment(resp.data)
                }, reportSession)
            }
        }.fail {
            KuHelper.onTaskFailure(ApiFailure.ApiGetPayment, it, fragment())
        }
    }

    /**
     * 查詢會員以微信存款記錄
     */
    fun getMemberDepositLogWeixinByAccountID(depositType: Int) {
        val req = GetMemberDepositLogWeixinReq(depositType)
        val session = wrapper.session
        apiDeposit.ApiGetMemberDepositLogWeixinByAccountID(req).done {
            it.first?.let { errorResp ->
                KuHelper.onApiStatusCode(errorResp, fragment())
            }
            it.second?.let { resp ->
                runOnMainThreadInLifecycle({
                    // Only the first log entry is used. For example, a list of three entries
                    // passes data[0], and an empty list passes null, so updateWeixinLog receives a
                    // nullable value.
                    val size = resp.data.size
                    var result: GetMemberDepositLogWeixinResp? = null
                    if (size > 0) {
                        result = resp.data[0]

                    }
                    fragment()?.updateWeixinLog(result)
                }, session)
            }
        }.fail {
            KuHelper.onTaskFailure(
                ApiFailure.ApiGetMemberDepositLogWeixinByAccountID,
                it,
                fragment()
            )
        }
    }

    /**
     * 會員申請以微信存款
     */
    fun createMemberDepositLogWeixin(amt: Int, paymentRespItem: GetPaymentResItem) {

        // The integer amount is sent as a Float. The payment ID and parameter1 come from the
        // payment item the caller selected.
        val req = CreateMemberDepositLogReq(amt.toFloat(),8,paymentRespItem.paymentID,paymentRespItem.parameter1)
        val session = wrapper.session
        apiDeposit.ApiCreateMemberDepositLogWeixin(req).done {
            it.first?.let { errorResp ->
                KuHelper.onApiStatusCode(errorResp, fragment())
            }
            it.second?.let { resp ->
                runOnMainThreadInLifecycle({
                    // Only the first element of the response data is passed to the fragment.
                    fragment()?.updateCreateResponse(resp.data[0])
                }, session)
            }
        }.fail {
            KuHelper.onTaskFailure(ApiFailure.ApiCreateMemberDepositLogWeixin, it, fragment())
        }
    }
}
