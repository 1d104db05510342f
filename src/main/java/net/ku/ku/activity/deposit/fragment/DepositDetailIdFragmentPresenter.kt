/*
 * A presenter that sends the deposit screen's deposit and withdrawal API calls and hands each
 * result back to its fragment. Each public method starts an asynchronous request through one of
 * three API helpers. Its done or fail callback then passes the outcome to a closure object run by
 * runOnMainThreadInLifecycle, or straight to KuHelper for status codes and failures. Responses are
 * pairs whose first holds an error with a code and whose second holds a success payload; the two
 * are checked separately, so both branches can run for one response. The online-pay lookup and
 * online-pay creation both chain into a delete-times lookup that pairs their payload with its own
 * response.
 */
package net.ku.ku.activity.deposit.fragment

import android.view.View
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CreateMemberDepositLogReq
import net.ku.ku.data.api.request.CreateOnlinePayLogReq
import net.ku.ku.data.api.request.DeleteMemberWithdrawalBankInfoReq
import net.ku.ku.data.api.request.GetMemberDepositLogOnlinePayByAccountIDReq
import net.ku.ku.data.api.request.UpdateMemberDepositLogCancelReq
import net.ku.ku.data.api.response.SuccessGetOnlinePayLogResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode

class DepositDetailIdFragmentPresenter(fragment: DepositDetailIdFragment) :
    FragmentPresenter<DepositDetailIdFragment>(fragment) {
    /**
     * Resolved once, when the presenter is constructed, from the application context rather than
     * from the fragment.
     */
    val languageCode: String = AppApplication.applicationContext.getString(R.string.LanguageCode)
    /**
     * Shared by apiDeposit and apiWithdrawal, so every method except createOnlinePayLog goes
     * through this one model.
     */
    val baseModel: BaseModel = BaseModel()
    private val apiDeposit: BasePresenter.ApiDeposit = BasePresenter.ApiDeposit(baseModel)
    private val apiWithdrawal: BasePresenter.ApiWithdrawal = BasePresenter.ApiWithdrawal(baseModel)
    /**
     * Separate deposit helper built on its own BaseModel with MxOkHttp.clientByLong; only
     * createOnlinePayLog uses it.
     */
    private val apiDeposit4Log: BasePresenter.ApiDeposit = BasePresenter.ApiDeposit(BaseModel(MxOkHttp.clientByLong))

    /**
     * Sends an untyped map body with the keys DepositType and Amt. depositType, amt and the
     * restrict view are forwarded to the success closure along with the raw response, so that
     * closure decides what the fragment shows.
     */
    fun getPayment(depositType: Int, amt: Long, dialogRestrictView: View) {
        val createMembersReq = HashMap<String, Any?>()
        createMembersReq["DepositType"] = depositType
        createMembersReq["Amt"] = amt

        // The loading dialog is shown before the request starts, and this method never dismisses
        // it, so the closures on both paths receive the presenter for that follow-up.
        KuDialogHelper.showLoadingDialog()
        // The presenter's simple class name is passed alongside the body.
        apiDeposit.ApiGetPayment(createMembersReq, javaClass.simpleName)
            .done { dataResp ->
                runOnMainThreadInLifecycle(
                    DepositDetailIdFragmentPresenterGetPaymentClosure1x1(
                        dataResp,
                        this,
                        depositType,
                        amt,
                        dialogRestrictView
                    )
                )
            }
            .fail { exception: Throwable ->
                runOnMainThreadInLifecycle(
                    DepositDetailIdFragmentPresenterGetPaymentClosure2x1(
                        exception,
                        this
                    )
                )
            }
    }

    /**
     * Neither callback gets a session or a loading dialog here; the failure closure gets only the
     * exception.
     */
    fun getPayeeAccountCardSetting() {
        apiWithdrawal.ApiGetPayeeAccountCardSetting()
            .done { dataResp ->
                runOnMainThreadInLifecycle(
                    DepositDetailIdFragmentPresenterGetPayeeAccountCardSettingClosure1x1(dataResp, this)
                )
            }
            .fail { exception: Throwable ->
                runOnMainThreadInLifecycle(
                    DepositDetailIdFragmentPresenterGetPayeeAccountCardSettingClosure2x1(exception)
                )
            }
    }

    fun deleteMemberWithdrawalBankInfo(guid: String?) {
        // The session is read when the call starts. Only the success closure is scheduled with it;
        // the failure closure is scheduled without one.
        val session = wrapper.session
        val req = DeleteMemberWithdrawalBankInfoReq(guid)
        apiWithdrawal.ApiDeleteMemberWithdrawalBankInfo(req)
            .done { dataResp ->
                runOnMainThreadInLifecycle(
                    DepositDetailIdFragmentPresenterDeleteMemberWithdrawalBankInfoClosure1x1(dataResp, this),
                    session
                )
            }
            .fail { exception: Throwable ->
                runOnMainThreadInLifecycle(
                    DepositDetailIdFragmentPresenterDeleteMemberWithdrawalBankInfoClosure2x1(exception)
                )
            }
    }

    /**
     * The error half is handled directly inside the done callback, not through
     * runOnMainThreadInLifecycle. For SC5999 the server's message goes to a blocking dialog. Any
     * other code goes to KuHelper.onApiStatusCode together with dialogRestrictView.
     */
    fun createMemberDepositLog(req: CreateMemberDepositLogReq, dialogRestrictView: View) {
        apiDeposit.ApiCreateMemberDepositLog(req)
            .done { dataResp ->
                if (dataResp!!.first != null) {
                    when (StatusCode.getEnum(dataResp.first!!.error.code)) {
                        StatusCode.SC5999 -> KuDialogHelper.showAndBlock(DialogMessage(dataResp.first!!.error.message))
                        else -> KuHelper.onApiStatusCode(dataResp.first, dialogRestrictView)
                    }
                }
                // The success half is checked on its own, so a response that carries both an error
                // and a payload triggers both handlers.
                if (dataResp.second != null) {
                    runOnMainThreadInLifecycle({
                        // If the fragment is gone, fragment() yields null and the safe call skips
                        // the update.
                        this.fragment()?.createMemberDepositLog(dataResp.second!!.data)
                    })
                }
            }
            .fail { exception: Throwable ->
                runOnMainThreadInLifecycle({ KuHelper.onTaskFailure(ApiFailure.ApiCreateMemberDepositLog, exception, this.fragment()) })
            }
    }

    /**
     * Unlike deleteMemberWithdrawalBankInfo, both the success closure and the failure closure are
     * scheduled with the session captured here.
     */
    fun getMemberWithdrawalBankInfoByAccountID() {
        val session = wrapper.session
        apiWithdrawal.ApiGetMemberWithdrawalBankInfoByAccountID()
            .done { dataResp ->
                runOnMainThreadInLifecycle(
                    DepositDetailIdFragmentPresenterGetMemberWithdrawalBankInfoByAccountIDClosure1x1(dataResp, this),
                    session
                )
            }
            .fail { exception: Throwable ->
                runOnMainThreadInLifecycle(
                    DepositDetailIdFragmentPresenterGetMemberWithdrawalBankInfoByAccountIDClosure2x1(exception),
                    session
                )
            }
    }

    /**
     * Cancels a deposit log identified by transactionNumber and payway. Status codes are reported
     * against the fragment rather than a restrict view.
     */
    fun updateMemberDepositLogCancel(transactionNumber: String?, payway: String?) {
        val updateMemberDepositLogCancelReq = UpdateMemberDepositLogCancelReq(transactionNumber, payway)
        apiDeposit.ApiUpdateMemberDepositLogCancel(updateMemberDepositLogCancelReq)
            .done { dataResp ->
                if (dataResp!!.first != null) KuHelper.onApiStatusCode(
                    dataResp.first,
                    this.fragment()
                )
                // The success closure receives only the presenter, not the response payload.
                if (dataResp.second != null) {
                    runOnMainThreadInLifecycle(
                        DepositDetailIdFragmentPresenterUpdateMemberDepositLogCancelClosure1x2x1(this)
                    )
                }
            }
            .fail { exception: Throwable ->
                runOnMainThreadInLifecycle(
                    DepositDetailIdFragmentPresenterUpdateMemberDepositLogCancelClosure2x1(exception, this)
                )
            }
    }

    /**
     * The request sends no depositType; the value is only forwarded to the success closure
     * together with the payload.
     */
    fun getMemberDepositLogAccountBookByAccountIDForVN(depositType: Int) {
        apiDeposit.ApiGetMemberDepositLogAccountBookByAccountIDForVN()
            .done { dataResp ->
                if (dataResp!!.first != null) KuHelper.onApiStatusCode(
                    dataResp.first,
                    this.fragment()
                )
                if (dataResp.second != null) {
                    runOnMainThreadInLifecycle(
                        DepositDetailIdFragmentPresenterGetMemberDepositLogAccountBookByAccountIDForVNClosure1x2x1(
                            this,
                            dataResp.second,
                            depositType
                        )
                    )
                }
            }
            .fail { exception: Throwable ->
                runOnMainThreadInLifecycle(
                    DepositDetailIdFragmentPresenterGetMemberDepositLogAccountBookByAccountIDForVNClosure2x1(exception)
                )
            }
    }

    /**
     * The request carries depositType. The fail callback calls KuHelper.onTaskFailure directly
     * instead of scheduling it through runOnMainThreadInLifecycle.
     */
    fun getMemberDepositLogOnlinePayByAccountID(depositType: Int) {
        val getMemberDepositLogOnlinePayByAccountIDReq = GetMemberDepositLogOnlinePayByAccountIDReq(depositType)
        apiDeposit.ApiGetMemberDepositLogOnlinePayByAccountID(getMemberDepositLogOnlinePayByAccountIDReq)
            .done { dataResp ->
                if (dataResp!!.first != null) {
                    // Three codes get dedicated closures, and SC1010 and SC1011 share one. Any
                    // other code falls through to the generic KuHelper handler.
                    when (StatusCode.getEnum(dataResp.first!!.error.code)) {
                        StatusCode.SC1002 -> runOnMainThreadInLifecycle(
                            DepositDetailIdFragmentPresenterGetMemberDepositLogOnlinePayByAccountIDClosure1x1x1(this, dataResp.first)
                        )
                        StatusCode.SC1010, StatusCode.SC1011 -> runOnMainThreadInLifecycle(
                            DepositDetailIdFragmentPresenterGetMemberDepositLogOnlinePayByAccountIDClosure1x1x2(this, dataResp.first)
                        )
                        else -> KuHelper.onApiStatusCode(dataResp.first, this.fragment())
                    }
                }
                // Both the payload and its data must be non-null before chaining. For example, a
                // payload with data == null ends the flow after any error handling, and no
                // delete-times call is made.
                if (dataResp.second != null && dataResp.second!!.data != null) {
                    getMemberDepositDeleteTimesInfo(dataResp.second!!.data!!, depositType)
                }
            }
            .fail { exception: Throwable ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberDepositLogOnlinePayByAccountID, exception, this.fragment())
            }
    }

    /**
     * Second step of two flows. It looks up the member's delete-times info, then hands the earlier
     * online-pay payload and this response together to one closure.
     */
    private fun getMemberDepositDeleteTimesInfo(
        successGetOnlinePayLogResp: SuccessGetOnlinePayLogResp,
        depositType: Int
    ) {
        // The session is captured when this chained call starts, not when the first request in the
        // flow began.
        val session = this.wrapper.session
        // Reuses the online-pay lookup request type, built from the same depositType the first
        // step used.
        val req = GetMemberDepositLogOnlinePayByAccountIDReq(depositType)
        apiDeposit.ApiGetMemberDepositDeleteTimesInfo(req)
            .done { resp ->
                if (resp!!.first != null) KuHelper.onApiStatusCode(
                    resp.first, this.fragment()
                )
                // Only a non-null response second reaches the combining closure. An error-only
                // response stops after the status-code handler, and the earlier payload is not
                // shown.
                if (resp.second != null) {
                    runOnMainThreadInLifecycle(
                        DepositDetailIdFragmentPresenterGetMemberDepositDeleteTimesInfoClosure1x2x1(
                            this,
                            successGetOnlinePayLogResp,
                            resp.second
                        ), session
                    )
                }
            }
            .fail { e: Throwable ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiGetMemberDepositDeleteTimesInfo,
                    e,
                    this.fragment()
                )
            }
    }

    /**
     * Sent through apiDeposit4Log, the helper built on MxOkHttp.clientByLong. Every status-code
     * closure is scheduled with the session captured at call time.
     */
    fun createOnlinePayLog(
        req: CreateOnlinePayLogReq,
        depositType: Int
    ) {
        val session = this.wrapper.session
        apiDeposit4Log.ApiCreateOnlinePayLog(req)
            .done { dataResp ->
                if (dataResp!!.first != null) when (StatusCode.getEnum(dataResp.first!!.error.code)) {
                    // Each of SC1002, SC107, SC108, SC1010 and SC1011 has its own closure here.
                    // The online-pay lookup above instead merges SC1010 and SC1011.
                    StatusCode.SC1002 -> runOnMainThreadInLifecycle(
                        DepositDetailIdFragmentPresenterCreateOnlinePayLogClosure1x1x1(this, dataResp.first),
                        session
                    )
                    StatusCode.SC107 ->
                        runOnMainThreadInLifecycle(
                            DepositDetailIdFragmentPresenterCreateOnlinePayLogClosure1x1x2(this, dataResp.first),
                            session
                        )
                    StatusCode.SC108 ->
                        runOnMainThreadInLifecycle(
                            DepositDetailIdFragmentPresenterCreateOnlinePayLogClosure1x1x3(this, dataResp.first),
                            session
                        )
                    StatusCode.SC1010 -> runOnMainThreadInLifecycle(
                        DepositDetailIdFragmentPresenterCreateOnlinePayLogClosure1x1x4(this, dataResp.first),
                        session
                    )
                    StatusCode.SC1011 -> runOnMainThreadInLifecycle(
                        DepositDetailIdFragmentPresenterCreateOnlinePayLogClosure1x1x5(this, dataResp.first),
                        session
                    )
                    else -> KuHelper.onApiStatusCode(dataResp.first, this.fragment())
                }
                // On success the payload's data is passed on to the same delete-times lookup,
                // tagged with the original depositType.
                if (dataResp.second != null) {
                    getMemberDepositDeleteTimesInfo(dataResp.second!!.data, depositType)
                }
            }
            .fail { e: Throwable -> KuHelper.onTaskFailure(ApiFailure.ApiCreateOnlinePayLog, e, this.fragment()) }
    }
}
