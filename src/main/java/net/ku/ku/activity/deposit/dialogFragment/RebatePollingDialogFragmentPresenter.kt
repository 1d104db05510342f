/*
 * Presenter for the rebate polling dialog: each public method sends one API request through one of
 * the BasePresenter API wrappers and routes the outcome back to the dialog fragment or to a
 * callback the caller supplies. Every method reads wrapper.session before its request and passes
 * it, with the UI work, to runOnMainThreadInLifecycle. Most request failures go to
 * KuHelper.onTaskFailure with a matching ApiFailure tag. uploadDetails instead posts success,
 * failure and progress to their own closures. The methods share no mutable state, so none of them
 * needs another to run first.
 */
package net.ku.ku.activity.deposit.dialogFragment

import androidx.core.util.component1
import androidx.core.util.component2

import net.ku.ku.activity.main.KuCache
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CheckDepositRecordDetailExistReq
import net.ku.ku.data.api.request.GetImageDataReq
import net.ku.ku.data.api.request.GetMemberDepositLogOnlinePayByAccountIDReq
import net.ku.ku.data.api.request.GetMemberDepositLogRebateByTransactionNumberReq
import net.ku.ku.data.api.request.UploadFilesReq
import net.ku.ku.data.api.response.CheckDepositRecordDetailExistResp
import net.ku.ku.data.api.response.GetTransactionRecordUploadSettingResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.value.ApiFailure

class RebatePollingDialogFragmentPresenter (fragment: RebatePollingDialogFragment)
    : FragmentPresenter<RebatePollingDialogFragment>(fragment) {

    private val baseModel = BaseModel()
    /**
     * Only apiUpload uses this model, which is built on the upload client from MxOkHttp; every
     * other API group shares baseModel.
     */
    private var baseModel4TP = BaseModel(MxOkHttp.clientByUpload)
    private val apiPolling = BasePresenter.ApiPolling(baseModel)
    private val apiDeposit = BasePresenter.ApiDeposit(baseModel)
    private val apiCommon = BasePresenter.ApiCommon(baseModel)
    private val apiUpload = BasePresenter.ApiUpload(baseModel4TP)
    private val apiTransactionRecords = BasePresenter.ApiTransactionRecords(baseModel)

    fun getMemberDepositLogRebateByTransactionNumber(req: GetMemberDepositLogRebateByTransactionNumberReq) {
        // The session is read before the request starts, so runOnMainThreadInLifecycle receives
        // the session in effect when the call began, not one current when the reply arrives.
        val session = wrapper.session
        // The error half of the result pair is ignored here; only a non-null response reaches the
        // fragment.
        apiPolling.ApiGetMemberDepositLogRebateByTransactionNumber(req)
            .done { (_, second) ->
                second?.let { it ->
                    runOnMainThreadInLifecycle({
                        // fragment() can be null once the dialog is gone, and then getOrder is
                        // skipped.
                        fragment()?.getOrder(it.data)
                    }, session)
                }
            }
            .fail { e ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberDepositLogRebateByTransactionNumber, e, fragment())
            }
    }

    fun updateMemberDepositLogRebateDealTypeCancel(req: GetMemberDepositLogRebateByTransactionNumberReq) {
        val session = wrapper.session
        apiDeposit.ApiUpdateMemberDepositLogRebateDealTypeCancel(req)
            .done { (_, second) ->
                second?.let { _ ->
                    runOnMainThreadInLifecycle({
                        // Any non-null response triggers cancelPayment; its contents are not read.
                        fragment()?.cancelPayment()
                    }, session)
                }
            }
            .fail { e ->
                KuHelper.onTaskFailure(ApiFailure.ApiUpdateMemberDepositLogRebateDealTypeCancel, e, fragment())
            }
    }

    fun updateMemberDepositLogRebateTransferred(req: GetMemberDepositLogRebateByTransactionNumberReq) {
        val session = wrapper.session
        // On success a closure object built with this presenter is posted instead of a lambda; an
        // error-only reply produces no callback.
        apiPolling.ApiUpdateMemberDepositLogRebateTransferred(req)
            .done { (_, second) ->
                second?.let { _ ->
                    runOnMainThreadInLifecycle(
                        RebatePollingDialogFragmentPresenterUpdateMemberDepositLogRebateTransferredClosure1x2x1(this),
                        session
                    )
                }
            }
            .fail { e ->
                KuHelper.onTaskFailure(ApiFailure.ApiUpdateMemberDepositLogRebateTransferred, e, fragment())
            }
    }

    fun getMemberDepositDeleteTimesInfo(
        function: (Boolean, Int) -> Unit
    ) {
        val session = wrapper.session
        apiDeposit.ApiGetMemberDepositDeleteTimesInfo(GetMemberDepositLogOnlinePayByAccountIDReq(23))
            .done { (error, resp) ->
                error?.also { KuHelper.onApiStatusCode(it, fragment()) }
                // Error and response are handled independently, so a single reply can both report
                // a status code and invoke the callback.
                resp?.also {
                    runOnMainThreadInLifecycle({
                        // The remaining count is cycleValue minus cancelCNT. With cycleValue 3 and
                        // cancelCNT 3 it is 0, so canDelete is false even when the server flag is
                        // true, and the callback gets (false, 0). A cancelCNT above cycleValue
                        // passes a negative count.
                        val canDelete = (it.data.canDelete && (it.data.cycleValue - it.data.cancelCNT) > 0)
                        function(
                            canDelete,
                            (it.data.cycleValue - it.data.cancelCNT)
                        )
                    }, session)
                }
            }
            .fail { e ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberDepositDeleteTimesInfo, e, fragment())
            }
    }

    fun getTransactionRecordUploadSetting(
        function: (data: GetTransactionRecordUploadSettingResp?) -> Unit) {
        val session = wrapper.session
        apiCommon.ApiGetTransactionRecordUploadSetting()
            .done { (_, second) ->
                second?.let {
                    // The callback fires only when KuCache.updateUploadSetting returns true for
                    // the new data; otherwise the caller never hears back, even though the request
                    // succeeded.
                    if (KuCache.getInstance().updateUploadSetting(it.data)) {
                        runOnMainThreadInLifecycle({
                            function(second.data)
                        }, session)
                    }
                }
            }
            .fail { e ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetTransactionRecordUploadSetting, e, fragment())
            }
    }

    fun uploadDetails(req: UploadFilesReq) {
        val session = wrapper.session
        // Success, failure and progress are each posted with the same session, and progress can be
        // posted repeatedly. Failure here bypasses KuHelper.onTaskFailure.
        apiUpload.ApiUploadFiles(req)
            .done {
                runOnMainThreadInLifecycle(RebatePollingDialogFragmentPresenterUploadDetailsClosure1x1(it, this), session)
            }
            .fail {
                runOnMainThreadInLifecycle(RebatePollingDialogFragmentPresenterUploadDetailsClosure2x1(this), session)
            }
            .progress {
                runOnMainThreadInLifecycle(RebatePollingDialogFragmentPresenterUploadDetailsClosure3x1(this, it), session)
            }
    }

    fun getImageData(payNumber: String?, paywayID: String?, limitCount: Int) {
        val session = wrapper.session
        apiTransactionRecords.ApiGetImageData(GetImageDataReq(payNumber, paywayID))
            .done { (error, resp) ->
                error?.also { KuHelper.onApiStatusCode(it, fragment()) }
                resp?.also { it ->
                    runOnMainThreadInLifecycle({
                        // limitCount is forwarded unchanged to the dialog together with the image
                        // data.
                        fragment()?.showDialogWithDetails(it.data, limitCount)
                    }, session)
                }
            }
            .fail { e ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetImageData, e, fragment())
            }
    }

    fun checkDepositRecordDetailExist(
        req: CheckDepositRecordDetailExistReq,
        function: (data: CheckDepositRecordDetailExistResp?) -> Unit) {
        val session = wrapper.session
        apiTransactionRecords.ApiCheckDepositRecordDetailExist(req)
            .done { (error, resp) ->
                error?.also { KuHelper.onApiStatusCode(it, fragment()) }
                resp?.also { it ->
                    runOnMainThreadInLifecycle({
                        // Only the data field reaches the callback; on an error-only reply the
                        // callback is not invoked.
                        function(it.data)
                    }, session)
                }
            }
            .fail { e ->
                KuHelper.onTaskFailure(ApiFailure.ApiCheckDepositRecordDetailExist, e, fragment())
            }
    }
}
