/*
 * Fetches the member's WeChat deposit log for the WeChat deposit fragment. The session is read
 * before the request, and the result is delivered on the main thread through
 * runOnMainThreadInLifecycle with that session. An error response goes to
 * KuHelper.onApiStatusCode, and a task failure goes to KuHelper.onTaskFailure.
 */
package net.ku.ku.activity.deposit.fragment.wechat

import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.GetMemberDepositLogWeixinReq
import net.ku.ku.data.api.response.GetMemberDepositLogWeixinResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

class DepositWechatFragmentPresenter(fragment: DepositWechatFragment) :
    FragmentPresenter<DepositWechatFragment>(fragment) {

    val apiDeposit = BasePresenter.ApiDeposit(BaseModel())

    /**
     * 查詢會員以微信存款記錄
     */
    fun getMemberDepositLogWeixinByAccountID(depositType: Int) {
        val req = GetMemberDepositLogWeixinReq(depositType)
        // The session is captured before the asynchronous call so the UI update below runs against
        // the session from request time.
        val session = wrapper.session
        apiDeposit.ApiGetMemberDepositLogWeixinByAccountID(req).done {
            // Both parts of the result pair are checked independently, so a non-null error
            // response does not stop the success branch.
            it.first?.let { errorResp ->
                KuHelper.onApiStatusCode(errorResp, fragment())
            }
            it.second?.let { resp ->
                runOnMainThreadInLifecycle({
                    // Only the first entry is forwarded. An empty list leaves result null, and
                    // null is still passed to updateWeixinLog.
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
}
