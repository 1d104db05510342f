/*
 * Drives the Alipay-to-bank-transfer deposit screen through three independent requests: loading
 * the member's latest account-book entry, creating a deposit record for an amount, and fetching
 * the data for the Alipay QR code page. Each method reads the session before its request and
 * reports an error response through KuHelper.onApiStatusCode. It posts data to
 * DepositAlipayTransferFragment on the main thread under that session. A rejected request goes to
 * KuHelper.onTaskFailure with its own ApiFailure entry.
 */
package net.ku.ku.activity.deposit.fragment.alipay

import androidx.core.util.Pair
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CreateMemberDepositLogReq
import net.ku.ku.data.api.request.GetMemberDepositLogAccountBookReq
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp
import net.ku.ku.data.api.response.GetMemberDepositLogAilPayToBankCardByAccountIDResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

class DepositAlipayTransferFragmentPresenter(fragment: DepositAlipayTransferFragment) : FragmentPresenter<DepositAlipayTransferFragment>(fragment) {
    val baseModel: BaseModel = BaseModel()
    val apiDeposit: BasePresenter.ApiDeposit = BasePresenter.ApiDeposit(baseModel)
    /**
     * Both API wrappers share the one BaseModel created above.
     */
    val apiCommon: BasePresenter.ApiCommon = BasePresenter.ApiCommon(baseModel)

    //帳號和對應單號
    fun getMemberDepositLogAccountBookByAccountID(getMemberDepositLogAccountBookReq: GetMemberDepositLogAccountBookReq) {
        val session = wrapper.session
        apiDeposit.ApiGetMemberDepositLogAccountBookByAccountID(getMemberDepositLogAccountBookReq)
            .done { result: Pair<ErrorResp?, DataResp<MutableList<GetMemberDepositLogAccountBookResp?>>?> ->
                if (result.first != null) {
                    KuHelper.onApiStatusCode(result.first!!, fragment())
                }

                if (result.second != null) {
                    runOnMainThreadInLifecycle({
                        var resp: GetMemberDepositLogAccountBookResp? = null
                        // Only the first entry of the list is used; for example, a list of three
                        // entries passes entry 0. An empty list sends null to the fragment.
                        if (result.second!!.data.size > 0) resp = result.second!!.data[0]
                        if (fragment() != null) {
                            fragment()!!.updateAccountBookLog(resp)
                        }
                    }, session)
                }
            }
            .fail { e: Throwable ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberDepositLogAccountBookByAccountID, e, fragment())
            }
    }

    //建立充值紀錄
    fun createMemberDepositLog(amt: Long) {
        // The Long amount is sent as a Float together with the fixed deposit type code 6.
        val body = CreateMemberDepositLogReq(amt.toFloat(), 6)
        val session = wrapper.session
        apiDeposit.ApiCreateMemberDepositLog(body)
            .done { result: Pair<ErrorResp?, DataResp<GetMemberDepositLogAccountBookResp?>?> ->
                if (result.first != null) {
                    // The error message is rewritten so that each </br> becomes a line break
                    // before it is shown. For example, "A</br>B" becomes the two lines "A" and
                    // "B".
                    result.first!!.Error.message = result.first!!.error.message.replace("</br>", "\n")
                    KuHelper.onApiStatusCode(result.first!!, fragment())
                }
                if (result.second != null) {
                    runOnMainThreadInLifecycle({
                        if (fragment() != null) {
                            // The dialog gets the amount as whole-number text, so 500 becomes
                            // "500". It is shown before the fragment receives the created record.
                            fragment()!!.showDepositDialog(amt.toInt().toString())
                        }
                        if (fragment() != null) {
                            fragment()!!.updateCreateResponse(result.second!!.data)
                        }
                    }, session)
                }
            }
            .fail { e: Throwable ->
                KuHelper.onTaskFailure(ApiFailure.ApiCreateMemberDepositLog, e, fragment())
            }
    }

    //打開支付寶二維碼頁面
    fun getMemberDepositLogAilPayToBankCardByAccountID() {
        val session = wrapper.session
        apiDeposit.ApiGetMemberDepositLogAilPayToBankCardByAccountID()
            .done { result: Pair<ErrorResp?, DataResp<GetMemberDepositLogAilPayToBankCardByAccountIDResp?>?> ->
                KuDialogHelper.dismissLoadingDialog()
                if (result.first != null) {
                    KuHelper.onApiStatusCode(result.first!!, fragment())
                }
                if (result.second != null) {
                    runOnMainThreadInLifecycle({
                        if (fragment() != null) {
                            fragment()!!.goQrPage(result.second!!.data)
                        }
                    }, session)
                }
            }
            .fail { e: Throwable ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberDepositLogAilPayToBankCardByAccountID, e, fragment())
            }
    }
}
