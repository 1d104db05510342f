/*
 * Presenter for the deposit bank selection screen that sends deposit API requests through one
 * ApiDeposit instance and passes the results back to the fragment. Each request returns a pair:
 * the first element is an error response and the second a success payload, and the two are checked
 * separately. Main-thread work goes through runOnMainThreadInLifecycle, usually with the session
 * read before the request was sent. Success handlers chain the steps: a QR order check passes its
 * data to the fragment's checkExistTransactionRecords, a record check calls the fragment's
 * createMemberDepositLog, and a created log starts checkQRCodeOrder again.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.activity.deposit.fragment.DepositBankSelectFragmentKt
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CheckExistTransactionRecordsReq
import net.ku.ku.data.api.request.CreateMemberDepositLogReq
import net.ku.ku.data.api.request.GetATMCardInfoByAccountIDReq
import net.ku.ku.data.api.response.CheckQRCodeOrderReq
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode

class DepositBankSelectFragmentPresenterKt(fragment: DepositBankSelectFragmentKt)
    : FragmentPresenter<DepositBankSelectFragmentKt>(fragment){

    /**
     * Each presenter instance builds its own ApiDeposit over a new BaseModel, so no API state is
     * shared between presenters.
     */
    private val apiDeposit: BasePresenter.ApiDeposit = BasePresenter.ApiDeposit(BaseModel())

    /**
     * 取得ATM卡資料
     */
    fun getATMCardInfoByAccountID(req: GetATMCardInfoByAccountIDReq) {
        // The session is read before the request is sent and passed with the callback, which ties
        // the UI work to the session that was current when the request started.
        val session = wrapper.session
        apiDeposit.ApiGetATMCardInfoByAccountID(req)
            .done { result ->
                runOnMainThreadInLifecycle({
                    KuDialogHelper.dismissLoadingDialog()
                    result.first?.let {
                        // If the fragment is gone, this returns from the whole main-thread block,
                        // so the success branch below is skipped as well.
                        KuHelper.onApiStatusCode(it, fragment() ?: return@runOnMainThreadInLifecycle) { errorResp ->
                            when (StatusCode.getEnum(errorResp.error.code)) {
                                StatusCode.SC1003 -> {
                                    // For SC1003 the ATM card dialog is still shown, with null
                                    // data. The handler returns true only for this code.
                                    fragment()?.showATMCardDialog(req.getBankCodeID(), null)
                                    true
                                }
                                else -> false
                            }
                        }
                    }
                    result.second?.let {
                        // On success the dialog gets the same bank code ID together with the
                        // returned card data.
                        fragment()?.showATMCardDialog(req.getBankCodeID(), it.getData())
                    }
                }, session)
            }
            .fail { exception ->
                runOnMainThreadInLifecycle(DepositBankSelectFragmentPresenterGetATMCardInfoByAccountIDClosure2x1(this, req, exception))
            }
    }

    /**
     * 建立會員存款紀錄
     */
    fun createMemberDepositLog(req: CreateMemberDepositLogReq) {
        // Only this request shows the loading dialog itself. The done callback dismisses it before
        // checking either result.
        KuDialogHelper.showLoadingDialog()
        apiDeposit.ApiCreateMemberDepositLog(req)
            .done { result ->
                KuDialogHelper.dismissLoadingDialog()
                result.first?.let { error ->
                    when (StatusCode.getEnum(error.error.code)) {
                        // SC5999 shows a blocking dialog with the server message. SC107 sends the
                        // fragment back, also with that message.
                        StatusCode.SC5999 -> { KuDialogHelper.showAndBlock(DialogMessage(error.error.message)) }
                        StatusCode.SC107 -> runOnMainThreadInLifecycle({ fragment()?.goBack(error.error.message) })
                        else -> KuHelper.onApiStatusCode(error, fragment())
                    }
                }
                // The success payload is not read. Any success starts the QR code order check.
                result.second?.let { checkQRCodeOrder() }
            }
            .fail {
                // Request failures go to the shared task failure handler, tagged with this API's
                // ApiFailure value.
                KuHelper.onTaskFailure(ApiFailure.ApiCreateMemberDepositLog, it, fragment())
            }
    }

    /**
     * 取得二維碼時限
     */
    fun getQRTimeLimit(depositLog: GetMemberDepositLogAccountBookResp, qrCodeFilePath: String?, qRCodeImageMode: Int?, qrCodeExpTime: String?, showBorderType: Int) {
        val session = wrapper.session
        apiDeposit.ApiGetQRTimeLimit()
            .done { result ->
                result.first?.let {
                    KuHelper.onApiStatusCode(it, fragment())
                }
                result.second?.let {
                    // The returned time limit is placed among the caller's QR arguments when the
                    // closure is built, and the closure runs under the captured session.
                    runOnMainThreadInLifecycle(DepositBankSelectFragmentPresenterGetQRTimeLimitClosure1x2x1(this, depositLog, qrCodeFilePath, qRCodeImageMode, it, qrCodeExpTime, showBorderType), session)
                }
            }
            .fail {
                KuHelper.onTaskFailure(ApiFailure.ApiGetQRTimeLimit, it, fragment())
            }
    }

    /**
     * 查詢會員帳變紀錄
     */
    fun checkExistTransactionRecords(req: CheckExistTransactionRecordsReq, depositLogData: GetMemberDepositLogAccountBookResp) {
        val session = wrapper.session
        apiDeposit.ApiCheckExistTransactionRecords(req)
            .done { result ->
                result.first?.let {
                    runOnMainThreadInLifecycle({
                        when (StatusCode.getEnum(it.error.code)) {
                            // SC5999 and SC1003 both show the server message in a blocking dialog.
                            // Any other code goes to the default status handling.
                            StatusCode.SC5999,
                            StatusCode.SC1003 -> KuDialogHelper.showAndBlock(DialogMessage(it.error.message))
                            else -> KuHelper.onApiStatusCode(it, fragment())
                        }
                    }, session)
                }
                result.second?.let {
                    // The QR file path, image mode, final time and border type from the response
                    // are passed to the fragment together with the original deposit log data.
                    runOnMainThreadInLifecycle({ fragment()?.createMemberDepositLog(depositLogData, it.data.qrCodeFilePath, it.data.qrCodeImageMode, it.data.finalTime, it.data.showBorderType) }, session)
                }
            }
            .fail {
                KuHelper.onTaskFailure(ApiFailure.ApiCheckExistTransactionRecords, it, fragment())
            }
    }

    /**
     * 檢查二維碼訂單
     */
    fun checkQRCodeOrder(){
        val session = wrapper.session
        // The request is built with a fixed argument of 1 and takes no caller input.
        apiDeposit.ApiCheckQRCodeOrder(CheckQRCodeOrderReq(1))
            .done { result ->
                result.first?.let {
                    runOnMainThreadInLifecycle({
                        when (StatusCode.getEnum(it.error.code)) {
                            StatusCode.SC5999,
                            StatusCode.SC1003 -> KuDialogHelper.showAndBlock(DialogMessage(it.error.message))
                            else -> KuHelper.onApiStatusCode(it, fragment())
                        }
                    }, session)
                }
                result.second?.let {
                    // The order data is handed to the fragment's method of the same name, which
                    // links this check to the record check.
                    runOnMainThreadInLifecycle({ fragment()?.checkExistTransactionRecords( it.getData() ) }, session)
                }
            }
            .fail {
                KuHelper.onTaskFailure(ApiFailure.ApiCheckQRCodeOrder, it, fragment())
            }
    }
}
