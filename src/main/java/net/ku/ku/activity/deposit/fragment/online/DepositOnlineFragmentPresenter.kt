/*
 * Runs the network calls behind the online-deposit screen. Each public method reads the current
 * session and starts a request through an ApiDeposit wrapper. In the done callback it handles the
 * error response (pair.first) and then the data response (pair.second); in the fail callback it
 * reports the exception through KuHelper.onTaskFailure. Most results reach the fragment through
 * runOnMainThreadInLifecycle with the captured session. createOnlinePayLog chains into
 * getMemberDepositDeleteTimesInfo, and getDepositBankMode picks between the fragment's
 * createOnlinePayLog and getPayment.
 */
package net.ku.ku.activity.deposit.fragment.online

import android.app.Activity
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CreateOnlinePayLogReq
import net.ku.ku.data.api.request.GetMemberDepositLogOnlinePayByAccountIDReq
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetDepositBankModeResp
import net.ku.ku.data.api.response.GetMemberDepositDeleteTimesInfoResp
import net.ku.ku.data.api.response.SuccessGetOnlinePayLogResp
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Constant
import net.ku.ku.value.StatusCode

/**
 * Reaches its fragment only through fragment(). The fragment's own methods are called with ?., so
 * each one is skipped when fragment() returns null.
 */
class DepositOnlineFragmentPresenter(fragment: DepositOnlineFragmentKt) :
    FragmentPresenter<DepositOnlineFragmentKt>(
        fragment
    ) {
    /**
     * Used by every request except pay-log creation. It is public, so code outside this presenter
     * can also send through it.
     */
    val apiDeposit = BasePresenter.ApiDeposit(BaseModel())
    /**
     * Built on the client from MxOkHttp.getClientByLong() rather than the default BaseModel
     * client. Only createOnlinePayLog sends through it.
     */
    private val apiDeposit4Log = BasePresenter.ApiDeposit(BaseModel(MxOkHttp.getClientByLong()))
    /**
     * Fetches the online-pay deposit log for the request's account and routes the outcome to
     * handler objects run on the main thread.
     */
    fun getMemberDepositLogOnlinePayByAccountID(getMemberDepositLogOnlinePayByAccountIDReq: GetMemberDepositLogOnlinePayByAccountIDReq) {
        // Read before the request starts, so every posted callback carries the session that was
        // current when the call was made, not when it finished.
        val session = wrapper.session
        apiDeposit.ApiGetMemberDepositLogOnlinePayByAccountID(getMemberDepositLogOnlinePayByAccountIDReq)
            .done { pair ->
                val getMemberDepositLogOnlinePayByAccountIDErrorResp =
                    pair.first
                // The error branch has no return, so the data branch below is still checked
                // afterwards. If both halves of the pair were non-null, both would run, error
                // first.
                if (getMemberDepositLogOnlinePayByAccountIDErrorResp != null) {
                    val statusCodeEnum =
                        StatusCode.getEnum(
                            getMemberDepositLogOnlinePayByAccountIDErrorResp.getError()
                                .getCode()
                        )
                    // SC1002 gets its own handler, while SC1010 and SC1011 share one. Any other
                    // code goes straight to KuHelper.onApiStatusCode on the callback thread
                    // without being posted through runOnMainThreadInLifecycle.
                    when (statusCodeEnum) {
                        StatusCode.SC1002 -> runOnMainThreadInLifecycle(
                            DepositOnlineFragmentPresenterGetMemberDepositLogOnlinePayByAccountIDClosure1x1x1(
                                this,
                                getMemberDepositLogOnlinePayByAccountIDErrorResp
                            ),
                            session
                        )

                        StatusCode.SC1010, StatusCode.SC1011 -> runOnMainThreadInLifecycle(
                            DepositOnlineFragmentPresenterGetMemberDepositLogOnlinePayByAccountIDClosure1x1x2(
                                this,
                                getMemberDepositLogOnlinePayByAccountIDErrorResp
                            ),
                            session
                        )

                        else -> KuHelper.onApiStatusCode(
                            getMemberDepositLogOnlinePayByAccountIDErrorResp,
                            fragment()
                        )
                    }
                }
                // The cast checks only that the value is a DataResp, because the type argument is
                // erased. The handler below receives just the presenter, not the response, so only
                // the response's presence matters here.
                val getMemberDepositLogOnlinePayByAccountIDResp =
                    pair.second as DataResp<*>?
                if (getMemberDepositLogOnlinePayByAccountIDResp != null) {
                    runOnMainThreadInLifecycle(
                        DepositOnlineFragmentPresenterGetMemberDepositLogOnlinePayByAccountIDClosure1x2x1(this),
                        session
                    )
                }
            }
            .fail { getMemberDepositLogOnlinePayByAccountIDException ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiGetMemberDepositLogOnlinePayByAccountID,
                    getMemberDepositLogOnlinePayByAccountIDException,
                    fragment()
                )
            }
    }

    /**
     * Creates a pay log through the separate client. On success it starts a second request, so the
     * fragment is notified only after both calls succeed.
     */
    fun createOnlinePayLog(createOnlinePayLogReq: CreateOnlinePayLogReq) {
        val session = wrapper.session
        apiDeposit4Log.ApiCreateOnlinePayLog(createOnlinePayLogReq).done { pair ->
            val createOnlinePayLogErrorResp = pair.first
            if (createOnlinePayLogErrorResp != null) {
                val statusCodeEnum =
                    StatusCode.getEnum(createOnlinePayLogErrorResp.getError().getCode())
                // All three listed codes show the server's error message. SC1002 shows it as a
                // plain error dialog, while SC1010 and SC1011 use a blocking dialog that decides
                // where the user goes next.
                when (statusCodeEnum) {
                    StatusCode.SC1002 -> runOnMainThreadInLifecycle(
                        {
                            fragment()?.showErrorDialog(
                                createOnlinePayLogErrorResp.getError().getMessage()
                            )
                        },
                        session
                    )

                    // Blocking dialog titled with the deposit_online_fail string. Its listener
                    // sends the user to the trade record screen.
                    StatusCode.SC1010 -> runOnMainThreadInLifecycle(
                        {
                            KuDialogHelper.showAndBlock(
                                DialogMessage(
                                    fragment(),
                                    createOnlinePayLogErrorResp.getError().getMessage()
                                )
                            ) { activity: Activity ->
                                val depositOnlineLogDialog = SimpleMessageDialog(
                                    activity,
                                    AppApplication.applicationContext.getString(R.string.deposit_online_fail),
                                    createOnlinePayLogErrorResp.getError().getMessage(),
                                    false
                                )
                                // Both switches are off, so touching outside or pressing back does
                                // not close the dialog and the user must go through the listener
                                // path.
                                depositOnlineLogDialog.setCanceledOnTouchOutside(false)
                                depositOnlineLogDialog.setCancelable(false)
                                depositOnlineLogDialog.setListener { fragment()?.goTradeRecord() }
                                depositOnlineLogDialog
                            }
                        },
                        session
                    )

                    // Same dialog as SC1010, but its listener pops the fragment off its list
                    // instead of opening the trade record.
                    StatusCode.SC1011 -> runOnMainThreadInLifecycle(
                        {
                            KuDialogHelper.showAndBlock(
                                DialogMessage(
                                    fragment(),
                                    createOnlinePayLogErrorResp.getError().getMessage()
                                )
                            ) { activity: Activity ->
                                val simpleMessageDialog = SimpleMessageDialog(
                                    activity,
                                    AppApplication.applicationContext.getString(R.string.deposit_online_fail),
                                    createOnlinePayLogErrorResp.getError().getMessage(),
                                    false
                                )
                                simpleMessageDialog.setCanceledOnTouchOutside(false)
                                simpleMessageDialog.setCancelable(false)
                                simpleMessageDialog.setListener { fragment()?.popFragmentWithList() }
                                simpleMessageDialog
                            }
                        },
                        session
                    )

                    else -> KuHelper.onApiStatusCode(createOnlinePayLogErrorResp, fragment())
                }
            }
            // Success passes the created log into the next request, which holds it until the
            // delete-times info arrives.
            val createOnlinePayLogResp = pair.second as DataResp<SuccessGetOnlinePayLogResp>?
            if (createOnlinePayLogResp != null) {
                getMemberDepositDeleteTimesInfo(createOnlinePayLogResp.data)
            }
        }.fail { createOnlinePayLogException ->
            KuHelper.onTaskFailure(
                ApiFailure.ApiCreateOnlinePayLog,
                createOnlinePayLogException,
                fragment()
            )
        }
    }

    /**
     * Second step after createOnlinePayLog. It pairs the created log with delete-times info and
     * hands both to the fragment in one call.
     */
    private fun getMemberDepositDeleteTimesInfo(data: SuccessGetOnlinePayLogResp) {
        val session = wrapper.session
        // Reuses the log-lookup request type with a fixed argument of 9 rather than a
        // caller-supplied value.
        val getMemberDepositLogOnlinePayByAccountIDReq =
            GetMemberDepositLogOnlinePayByAccountIDReq(9)
        apiDeposit.ApiGetMemberDepositDeleteTimesInfo(
            getMemberDepositLogOnlinePayByAccountIDReq
        ).done { pair ->
            val getMemberDepositDeleteTimesInfoErrorResp = pair.first
            // An error here goes only to onApiStatusCode. The fragment's success method is not
            // called, so the pay log created earlier is never delivered to it.
            if (getMemberDepositDeleteTimesInfoErrorResp != null) {
                KuHelper.onApiStatusCode(getMemberDepositDeleteTimesInfoErrorResp, fragment())
            }
            val getMemberDepositDeleteTimesInfoResp =
                pair.second as DataResp<GetMemberDepositDeleteTimesInfoResp>?
            if (getMemberDepositDeleteTimesInfoResp != null) {
                // Both results are delivered together on the main thread under the session
                // captured at the start of this step.
                runOnMainThreadInLifecycle(
                    {
                        fragment()?.successGetOnlinePayLogResp(
                            data,
                            getMemberDepositDeleteTimesInfoResp.data
                        )
                    }, session
                )
            }
        }.fail { getMemberDepositDeleteTimesInfoException ->
            KuHelper.onTaskFailure(
                ApiFailure.ApiGetMemberDepositDeleteTimesInfo,
                getMemberDepositDeleteTimesInfoException,
                fragment()
            )
        }
    }

    /**
     * Asks the server which payment-selection mode to use. An error or failure falls back to the
     * fragment's createOnlinePayLog with an empty string.
     */
    fun getDepositBankMode() {
        val session = wrapper.session
        apiDeposit.ApiGetDepositBankMode()
            .done { pair ->
                val getDepositBankModeErrorResp =
                    pair.first
                // The fallback is called directly on the callback thread, not posted through
                // runOnMainThreadInLifecycle as the success path is.
                if (getDepositBankModeErrorResp != null) {
                    Constant.LOGGER.debug("getDepositBankMode error")
                    fragment()?.createOnlinePayLog("")
                }
                val getDepositBankModeResp =
                    pair.second as DataResp<GetDepositBankModeResp>?
                if (getDepositBankModeResp != null) {
                    runOnMainThreadInLifecycle(
                        {
                            // Mode 0 calls createOnlinePayLog("") and mode 1 calls getPayment().
                            // Any other value, for example 2, matches neither branch and nothing
                            // further happens.
                            if (getDepositBankModeResp.data.otherPaymentSelectMode == 0) {
                                fragment()?.createOnlinePayLog("")
                            } else if (getDepositBankModeResp.data.otherPaymentSelectMode == 1) {
                                fragment()?.getPayment()
                            }
                        },
                        session
                    )
                }
            }
            .fail { getDepositBankModeException ->
                Constant.LOGGER.debug("getDepositBankMode fail")
                // The fallback runs before the failure is reported, so the flow continues even
                // though the request threw.
                fragment()?.createOnlinePayLog("")
                KuHelper.onTaskFailure(
                    ApiFailure.ApiGetDepositBankMode,
                    getDepositBankModeException,
                    fragment()
                )
            }
    }

    /**
     * Requests payment details for the chosen deposit type and amount. The presenter's simple
     * class name is passed along with the request.
     */
    fun getPayment(selectedPayBankValue: Int, amountText: Int) {
        val paymentReq = HashMap<String, Int>()
        paymentReq["DepositType"] = selectedPayBankValue
        paymentReq["Amt"] = amountText
        // Fixed value sent on every call. Only the first two keys come from the arguments.
        paymentReq["IsTradingPage"] = 2
        val session = wrapper.session
        apiDeposit.ApiGetPayment(paymentReq, javaClass.simpleName)
            .done { pair ->
                val getPaymentErrorResp = pair.first
                if (getPaymentErrorResp != null) {
                    KuHelper.onApiStatusCode(
                        getPaymentErrorResp,
                        fragment()
                    )
                }
                // Not cast, unlike the other methods. The raw response object is handed as-is to
                // the posted handler.
                val getPaymentResp = pair.second
                if (getPaymentResp != null) {
                    runOnMainThreadInLifecycle(
                        DepositOnlineFragmentPresenterGetPaymentClosure1x2x1(this, getPaymentResp),
                        session
                    )
                }
            }.fail { getPaymentException ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiGetPayment,
                    getPaymentException,
                    fragment()
                )
            }
    }
}
