/*
 * Presenter for a cloud-pass card-pay deposit screen that sends deposit and common API requests
 * and hands the results to its fragment. Each method reads wrapper.session, sends one request, and
 * splits the result in the done callback. An error goes to KuHelper.onApiStatusCode, except two
 * payment codes in getPayment. A response goes to an update method on the fragment through
 * runOnMainThreadInLifecycle. A failed task goes to KuHelper.onTaskFailure with that call's own
 * ApiFailure tag. The presenter holds no state between calls beyond its two API wrappers.
 */
package net.ku.ku.activity.deposit.fragment.cloudpass

import androidx.core.util.component1
import androidx.core.util.component2
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CreateMemberDepositLogReq
import net.ku.ku.data.api.request.GetBranchInfoByBankBranchIDReq
import net.ku.ku.data.api.request.GetMemberDepositLogAccountBookReq
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp
import net.ku.ku.data.api.response.GetPaymentResItem
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode

class DepositCloudPassCardPayFragmentPresenter(
    fragment: DepositCloudPassCardPayFragment
) : FragmentPresenter<DepositCloudPassCardPayFragment>(fragment) {

    /**
     * Each API wrapper is built on its own new BaseModel. apiDeposit serves the payment and
     * deposit-log calls, and apiCommon serves only the branch lookup.
     */
    val apiDeposit = BasePresenter.ApiDeposit(BaseModel())
    val apiCommon = BasePresenter.ApiCommon(BaseModel())

    // 取得銀行存款資訊
    fun getPayment(
        depositType: Int,
        amt: Long,
        setDefault: Boolean
    ) {
        // Keys are the request field names, so the deposit type goes as an Int and the amount as a
        // Long without conversion.
        val params = hashMapOf(
            "DepositType" to depositType,
            "Amt" to amt
        )

        // Read before the request is sent, so the value given to runOnMainThreadInLifecycle in the
        // error branch is the session that was current when the call began.
        val session = wrapper.session
        apiDeposit.ApiGetPayment(params, javaClass.simpleName)
            .done { (error, resp) ->
                // API回傳訊息處理
                error?.let {
                    runOnMainThreadInLifecycle({
                        // SC1003 and SC5999 show the fragment's payment error view instead of the
                        // general status handling; every other code, including unknown ones, goes
                        // to KuHelper.
                        when (StatusCode.getEnum(error.error.code)) {
                            StatusCode.SC1003, StatusCode.SC5999 -> {
                                // 錯誤視窗
                                fragment()?.updatePaymentError()
                            }
                            else -> {
                                KuHelper.onApiStatusCode(error, fragment())
                            }
                        }
                    }, session)
                }

                // 執行回傳成功結果
                resp?.let {
                    runOnMainThreadInLifecycle({
                        // setDefault is not used here and is only passed on with the payment data.
                        fragment()?.updatePayment(resp.data, setDefault)
                    })
                }
            }.fail { ex ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetPayment, ex, fragment())
            }
    }

    // 取得存款帳本紀錄
    fun getMemberDepositLogAccountBookByAccountID(getMemberDepositLogAccountBookReq: GetMemberDepositLogAccountBookReq) {
        val session = wrapper.session
        apiDeposit.ApiGetMemberDepositLogAccountBookByAccountID(getMemberDepositLogAccountBookReq)
            .done { (error, resp) ->
                // API回傳訊息處理
                error?.let {
                    KuHelper.onApiStatusCode(error, fragment())
                }

                // 執行回傳成功結果
                resp?.let {
                    runOnMainThreadInLifecycle({
                        // Only the first record is used; an empty list leaves this null, so the
                        // fragment is still updated and can show the no-record state. For example,
                        // with three records only data[0] is shown.
                        var accountBookLog: GetMemberDepositLogAccountBookResp? = null
                        if (resp.data.size > 0) {
                            accountBookLog = resp.data[0]
                        }

                        fragment()?.updateAccountBookLog(accountBookLog)
                    }, session)
                }
            }.fail { ex ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberDepositLogAccountBookByAccountID, ex, fragment())
            }
    }

    // 取存款交易 API
    fun createMemberDepositLog(amt: Long, paymentRespItem: GetPaymentResItem) {
        val session = wrapper.session
        // The Long amount becomes a Float, so 1500 is sent as 1500.0; above 16777216 some whole
        // numbers can no longer be held exactly.
        val createMemberDepositLogReq = CreateMemberDepositLogReq(
            amt.toFloat(),
            20,
            paymentRespItem.paymentID,
            paymentRespItem.parameter1
        )
        // bankCode repeats the paymentID that is already passed to the constructor, and
        // accountBookGUID links the deposit log to the payment's account book.
        createMemberDepositLogReq.apply {
            bankCode = paymentRespItem.paymentID
            accountBookGUID = paymentRespItem.accountBookGUID
        }

        apiDeposit.ApiCreateMemberDepositLog(createMemberDepositLogReq)
            .done { (error, resp) ->
                // API回傳訊息處理
                error?.let {
                    KuHelper.onApiStatusCode(error, fragment())
                }

                // 執行回傳成功結果
                resp?.let {
                    runOnMainThreadInLifecycle({
                        fragment()?.updateCreateResponse(resp.data)
                    }, session)
                }
            }.fail { ex ->
                KuHelper.onTaskFailure(ApiFailure.ApiCreateMemberDepositLog, ex, fragment())
            }
    }

    // 取分行名稱
    fun getBranchName(resp: GetMemberDepositLogAccountBookResp, isFirstTime: Boolean) {
        val appContext = AppApplication.applicationContext
        // The language code comes from a string resource, so the branch lookup follows the app's
        // current locale resources.
        val locale = appContext.getString(R.string.LanguageCode)
        val req = GetBranchInfoByBankBranchIDReq(
            resp.payeeBankBranchID,
            locale
        )

        val session = wrapper.session
        apiCommon.ApiGetBranchInfoByBankBranchID(req)
            .done { (error, branchResp) ->
                // API回傳訊息處理
                error?.let {
                    KuHelper.onApiStatusCode(error, fragment())
                }

                // 執行回傳成功結果
                branchResp?.let {
                    runOnMainThreadInLifecycle({
                        // Gives the fragment only the first branch whose ID matches the account
                        // book's payee branch and then stops; if none matches, the fragment gets
                        // no update at all.
                        for (itemGetBranchInfoResItem in branchResp.data) {
                            if (itemGetBranchInfoResItem.bankBranchID == resp.payeeBankBranchID) {
                                fragment()?.updateBranchName(resp, isFirstTime, itemGetBranchInfoResItem)
                                break
                            }
                        }
                    }, session)
                }
            }.fail { ex ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetBranchInfoByBankBranchID, ex, fragment())
            }
    }
}
