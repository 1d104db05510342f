/*
 * Runs the deposit screen's server calls and sends each result back to the fragment. Each method
 * reads the wrapper session before its request, then, in the done callback, treats pair.first as
 * an error response and pair.second as data. UI updates go through runOnMainThreadInLifecycle.
 * Task failures go to KuHelper.onTaskFailure with an ApiFailure tag for that call.
 */
package net.ku.ku.activity.deposit.fragment.web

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
import net.ku.ku.value.Constant
import net.ku.ku.value.StatusCode

class DepositWebFragmentPresenter(fragment: DepositWebFragment) : FragmentPresenter<DepositWebFragment>(fragment) {

    /**
     * Each wrapper gets its own BaseModel. apiDeposit serves every call except the branch lookup,
     * which uses apiCommon.
     */
    val apiDeposit = BasePresenter.ApiDeposit(BaseModel())
    val apiCommon = BasePresenter.ApiCommon(BaseModel())

    fun getPayment(depositType: Int, amt: Long, setDefault: Boolean) {
        // The session is read before the request starts and is passed with the error-handling
        // block to runOnMainThreadInLifecycle.
        val session = wrapper.session
        // The request body is a map with the keys DepositType and Amt. The presenter's simple
        // class name is the second argument.
        apiDeposit.ApiGetPayment(hashMapOf("DepositType" to depositType, "Amt" to amt), javaClass.simpleName)
            .done { pair ->
                pair.first?.let { error ->
                    runOnMainThreadInLifecycle(
                        {
                            when (StatusCode.getEnum(error.error.code)) {
                                // These two codes go to updatePaymentError instead of the generic
                                // status handling. Every other code falls through to
                                // KuHelper.onApiStatusCode.
                                StatusCode.SC1003, StatusCode.SC5999 -> {
                                    fragment()?.updatePaymentError()
                                }
                                else -> {
                                    KuHelper.onApiStatusCode(error, fragment())
                                }
                            }
                        }, session
                    )
                }

                pair.second?.let { data ->
                    runOnMainThreadInLifecycle(
                        {
                            // setDefault is forwarded unchanged with the payment list.
                            fragment()?.updatePayment(data.data, setDefault)
                        }
                    )
                }
            }
            .fail {
                KuHelper.onTaskFailure(ApiFailure.ApiGetPayment, it, fragment())
            }
    }

    fun getDepositBankMode() {
        val session = wrapper.session
        apiDeposit.ApiGetDepositBankMode()
            .done { pair ->
                pair.first?.let {
                    Constant.LOGGER.debug("getDepositBankMode error")
                    // An error response still calls updateBankSelect, with null, so the fragment
                    // gets a result either way.
                    fragment()?.updateBankSelect(null)
                }

                pair.second?.let { data ->
                    runOnMainThreadInLifecycle({
                        fragment()?.updateBankSelect(data.data)
                    }, session)
                }
            }

            .fail {
                Constant.LOGGER.debug("getDepositBankMode fail")
                // The failure path also clears the bank selection with null before the shared
                // failure handling runs.
                fragment()?.updateBankSelect(null)
                KuHelper.onTaskFailure(ApiFailure.ApiGetDepositBankMode, it, fragment())
            }
    }

    fun getMemberDepositLogAccountBookByAccountID(getMemberDepositLogAccountBookReq: GetMemberDepositLogAccountBookReq) {
        val session = wrapper.session
        apiDeposit.ApiGetMemberDepositLogAccountBookByAccountID(getMemberDepositLogAccountBookReq)
            .done { pair ->
                pair.first?.let {
                    KuHelper.onApiStatusCode(it, fragment())
                }
                pair.second?.let { data ->
                    runOnMainThreadInLifecycle({
                        // Only the first record is used. If three records come back, data[0] is
                        // shown, and an empty list yields null.
                        fragment()?.updateAccountBookLog(if (data.data.isNotEmpty()) {
                            data.data[0]
                        } else {
                            null
                        })
                    }, session)
                }
            }
            .fail {
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberDepositLogAccountBookByAccountID, it, fragment())
            }
    }

    fun createMemberDepositLog(amt: Long, paymentRespItem: GetPaymentResItem?) {
        val session = wrapper.session
        val req: CreateMemberDepositLogReq
        // With a payment item, paymentID fills both the third constructor argument and bankCode,
        // and parameter1 is the fourth. Without one, the request carries only the amount and the
        // constant 1.
        if (paymentRespItem != null) {
            req = CreateMemberDepositLogReq(
                amt.toFloat(),
                1,
                paymentRespItem.paymentID,
                paymentRespItem.parameter1
            )
            req.bankCode = paymentRespItem.paymentID
            req.accountBookGUID = paymentRespItem.accountBookGUID
        } else {
            req = CreateMemberDepositLogReq(amt.toFloat(), 1)
        }

        apiDeposit.ApiCreateMemberDepositLog(req)
            .done { pair ->
                pair.first?.let {
                    // SC1668 makes the fragment fetch the bank mode again. The error message is
                    // still shown afterwards.
                    if (StatusCode.getEnum(it.error.code) == StatusCode.SC1668) {
                        fragment()?.getBankMode()
                    }

                    // Server messages use HTML line breaks
                    val message = it.error.message
                    // For example, "line one</br>line two" becomes "line one\nline two" before the
                    // message is shown.
                    it.error.message = message.replace("</br>", "\n" )
                    KuHelper.onApiStatusCode(it, fragment())
                }

                pair.second?.let { data ->
                    runOnMainThreadInLifecycle({
                        fragment()?.updateCreateResponse(data.data)
                    }, session)
                }
            }
            .fail {
                KuHelper.onTaskFailure(ApiFailure.ApiCreateMemberDepositLog, it, fragment())
            }
    }

    fun getBranchName(resp: GetMemberDepositLogAccountBookResp, isFirstTime: Boolean) {
        // The branch lookup sends the payee branch ID together with the language code from the
        // string resources.
        val req = GetBranchInfoByBankBranchIDReq(
            resp.payeeBankBranchID,
            AppApplication.applicationContext.getString(R.string.LanguageCode)
        )
        val session = wrapper.session
        apiCommon.ApiGetBranchInfoByBankBranchID(req)
            .done { pair ->
                pair.first?.let {
                    KuHelper.onApiStatusCode(it, fragment())
                }
                pair.second?.let { data ->
                    runOnMainThreadInLifecycle({
                        // Only the first branch whose ID equals payeeBankBranchID updates the
                        // fragment. If no entry matches, updateBranchName is never called.
                        for (branchResp in data.data) {
                            if (branchResp.bankBranchID == resp.payeeBankBranchID) {
                                fragment()?.updateBranchName(resp, isFirstTime, branchResp)
                                break
                            }
                        }
                    }, session)
                }
            }
            .fail {
                KuHelper.onTaskFailure(ApiFailure.ApiGetBranchInfoByBankBranchID, it, fragment())
            }
    }
}
