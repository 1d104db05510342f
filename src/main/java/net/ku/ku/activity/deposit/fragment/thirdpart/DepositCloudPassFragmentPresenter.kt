/*
 * Backs the cloud-pass deposit screen with two calls: one fetches the newest account-book deposit
 * log, and the other creates a UnionPay deposit record. Each call reads `wrapper.session` before
 * the request starts. It passes that session to `runOnMainThreadInLifecycle`, so the UI update
 * runs on the main thread under the session that made the request. A successful create starts a
 * fresh log fetch and then opens the deposit dialog.
 */
package net.ku.ku.activity.deposit.fragment.thirdpart

import android.text.Spanned
import androidx.core.text.HtmlCompat
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CreateMemberDepositLogUnionPayReq
import net.ku.ku.data.api.request.GetMemberDepositLogAccountBookReq
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode

class DepositCloudPassFragmentPresenter(fragment: DepositThirdpartCloudPassFragment) : FragmentPresenter<DepositThirdpartCloudPassFragment>(fragment) {
    val apiDeposit: BasePresenter.ApiDeposit
    val apiCommon : BasePresenter.ApiCommon

    init {
        apiDeposit=BasePresenter.ApiDeposit(BaseModel())
        apiCommon= BasePresenter.ApiCommon(BaseModel())
    }

    /**
     * Shows the newest account-book log, or passes null when the list is empty. The fragment gets
     * a callback either way, even when there is no log.
     */
    fun getMemberDepositLogAccountBookByAccountID() {
        val req=GetMemberDepositLogAccountBookReq(19)

        // The session is captured before the asynchronous call, so the callback is tied to the
        // session that was current when the request started.
        val session=wrapper.session
        apiDeposit.ApiGetMemberDepositLogAccountBookByAccountID(req)
                .done {
                    // The result is a pair: `first` carries an error status and `second` carries a
                    // payload. They are checked independently, so both handlers run if both are
                    // present.
                    if (it.first!= null) {
                        KuHelper.onApiStatusCode(it.first!!,fragment())
                    }
                    if (it.second != null) {
                        runOnMainThreadInLifecycle({
                            val lastLog : GetMemberDepositLogAccountBookResp? = if (it.second!!.getData().size > 0) it.second!!.getData().get(0) else null
                            fragment()?.updateAccountBookLog(lastLog)
                        },session)
                    }
                }.fail {
                    // `fail` covers task failures, not API status codes. It reports them under
                    // this call's `ApiFailure` tag.
                    KuHelper.onTaskFailure(ApiFailure.ApiGetMemberDepositLogAccountBookByAccountID, it,fragment())
                }
    }

    fun CreateMemberDepositLogUnionPay(amt : Int){
        val session=wrapper.session

        val req=CreateMemberDepositLogUnionPayReq()

        req.setDepositAmount(amt)

        apiDeposit.ApiCreateMemberDepositLogUnionPay(req)
                .done {
                    if (it.first != null){
                        val informTitle : Spanned
                        // SC1003 is handled on its own: its message is parsed as compact HTML and
                        // shown in a blocking dialog. Every other status code goes to the generic
                        // handler.
                        val code=StatusCode.getEnum(it.first!!.error.code)
                        if(code===StatusCode.SC1003){
                            informTitle=HtmlCompat.fromHtml(it.first!!.error.message,HtmlCompat.FROM_HTML_MODE_COMPACT)
                            KuDialogHelper.showAndBlock(DialogMessage(fragment(), informTitle))
                        }else
                            KuHelper.onApiStatusCode(it.first!!,fragment())
                    }
                    if (it.second != null) {
                        runOnMainThreadInLifecycle({
                            val data = it.second!!.getData()
                            // The log is fetched again so the fragment can show the new record.
                            // The dialog text is built with `toInt()` and then `toString()`, so
                            // the amount appears as a whole number.
                            getMemberDepositLogAccountBookByAccountID()
                            fragment()?.showDepositDialog(data.depositAmount.toInt().toString())

                        },session)
                    }
                }.fail {
                    KuHelper.onTaskFailure(ApiFailure.ApiCreateMemberDepositLogUnionPay, it,fragment())
                }
    }

}
