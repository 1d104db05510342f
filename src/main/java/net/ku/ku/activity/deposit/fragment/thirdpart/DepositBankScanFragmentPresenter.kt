/*
 * Runs the deposit API calls for the bank-scan deposit fragment and hands each result back to that
 * fragment. Every method follows the same path: it reads the session first, then starts the async
 * call. Error responses go to KuHelper.onApiStatusCode and task failures go to
 * KuHelper.onTaskFailure. Success data is posted through runOnMainThreadInLifecycle, tied to the
 * session read earlier. Every fragment update goes through fragment()?, so nothing runs when that
 * call returns null.
 */
package net.ku.ku.activity.deposit.fragment.thirdpart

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
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode

class DepositBankScanFragmentPresenter(fragment: DepositThirdpartBankScanFragment) : FragmentPresenter<DepositThirdpartBankScanFragment>(fragment) {

    /**
     * One BaseModel instance backs both apiDeposit and apiCommon, so both wrappers share whatever
     * state it holds.
     */
    val baseModel: BaseModel = BaseModel()
    val apiDeposit: BasePresenter.ApiDeposit = BasePresenter.ApiDeposit(baseModel)
    val apiCommon: BasePresenter.ApiCommon = BasePresenter.ApiCommon(baseModel)

    fun getMemberDepositLogAccountBookByAccountID(getMemberDepositLogAccountBookReq: GetMemberDepositLogAccountBookReq) {
        // Get session before we do async operation.
        val session = wrapper.session

        // ret pairs an error response (first) with a success response (second); each side is
        // checked on its own, and either may be null.
        apiDeposit.ApiGetMemberDepositLogAccountBookByAccountID(getMemberDepositLogAccountBookReq).done { ret ->
            // Call in async thread.
            ret.first?.let{ KuHelper.onApiStatusCode(it, fragment())}
            ret.second?.let { resp ->
                runOnMainThreadInLifecycle({
                    // Only the first account book entry is used; an empty list passes null to
                    // updateAccountBookLog, so the fragment must handle that case.
                    val getMemberDepositLogAccountBookResp =  if (resp.data.size > 0) resp.data[0] else null
                    // Sadly, here could be a dead session and fragment could be detached.
                    fragment()?.updateAccountBookLog(getMemberDepositLogAccountBookResp)
                }, session)
            }
        }.fail{ e ->
            // Call in async thread.
            KuHelper.onTaskFailure(ApiFailure.ApiGetMemberDepositLogAccountBookByAccountID, e, fragment())
        }
    }

    /**
     * This overload sends DepositType and Amt as strings and passes setDefault straight through to
     * the fragment's two-argument updatePayment.
     */
    fun getPayment(depositType: Int, amt: Long, setDefault: Boolean) {
        val jsonObject = HashMap<String, Any>(2).apply {
            put("DepositType", depositType.toString())
            put("Amt", amt.toString())
        }
        // Get session before we do async operation.
        val session = wrapper.session

        apiDeposit.ApiGetPayment(jsonObject, this.javaClass.simpleName).done { ret ->
            // Call in async thread.
            ret.first?.let { KuHelper.onApiStatusCode(it, fragment()) }
            ret.second?.let { resp ->
                // Session must be valid.
                runOnMainThreadInLifecycle({
                    // Sadly, here could be a dead session and fragment could be detached.
                    fragment()?.updatePayment(resp.data, setDefault)
                }, session)
            }
        }.fail( { e ->
            // Call in async thread.
            KuHelper.onTaskFailure(ApiFailure.ApiGetPayment, e, fragment())
        })
    }

    /**
     * Unlike the Long overload, this one puts the raw Int values in the map and calls the
     * one-argument updatePayment.
     */
    fun getPayment(depositType: Int, amt: Int) {
        val jsonObject = HashMap<String, Any>(2).apply {
            put("DepositType", depositType)
            put("Amt", amt)
        }
        // Get session before we do async operation.
        val session = wrapper.session

        apiDeposit.ApiGetPayment(jsonObject, this.javaClass.simpleName).done { ret ->
            // Call in async thread.
            ret.first?.let { KuHelper.onApiStatusCode(it, fragment(), { errorResp ->
                val sc = StatusCode.getEnum(errorResp.error.code)
                when (sc) {
                    // For SC1003 or SC5999 the payment list is cleared with null and a blocking
                    // dialog is shown, and true is returned; any other code returns false and gets
                    // the default handling.
                    StatusCode.SC1003, StatusCode.SC5999 -> {
                        fragment()?.updatePayment(null)
                        KuDialogHelper.showAndBlock(DialogMessage(R.string.deposit_web_no_bank_a, false))
                        true
                    }
                    else -> false
                }
            }) }
            ret.second?.let { resp ->
                // Session must be valid.
                runOnMainThreadInLifecycle({
                    // Sadly, here could be a dead session and fragment could be detached.
                    fragment()?.updatePayment(resp.data)
                }, session)
            }
        }.fail( { e ->
            // Call in async thread.
            KuHelper.onTaskFailure(ApiFailure.ApiGetPayment, e, fragment())
        })
    }

    fun createMemberDepositLog(amt: Long, paymentRespItem: GetPaymentResItem) {
        // The amount is sent as a Float, and paymentID fills both the constructor argument and
        // bankCode. For example, amt 1500 is sent as 1500.0.
        val createMemberDepositLogReq = CreateMemberDepositLogReq(amt.toFloat(), 21, paymentRespItem.paymentID, paymentRespItem.parameter1).also {
            it.bankCode = paymentRespItem.paymentID
            it.accountBookGUID = paymentRespItem.accountBookGUID
        }

        // Get session before we do async operation.
        val session = wrapper.session

        apiDeposit.ApiCreateMemberDepositLog(createMemberDepositLogReq).done { ret ->
            // Call in async thread.
            ret.first?.let { errorResp ->
                errorResp.Error.message = errorResp.error.message.replace("</br>", "\n")
                KuHelper.onApiStatusCode(errorResp, fragment())
            }
            ret.second?.let { resp ->
                // Session must be valid.
                runOnMainThreadInLifecycle({
                    // The deposit dialog is shown before updateCreateResponse receives the new log
                    // data. Its amount text comes from amt.toInt(), so 1500 is shown as "1500".
                    fragment()?.showDepositDialog(amt.toInt().toString())
                    fragment()?.updateCreateResponse(resp.data)
                }, session)
            }
        }.fail({ e ->
            // Call in async thread.
            KuHelper.onTaskFailure(ApiFailure.ApiCreateMemberDepositLog, e, fragment())
        })
    }

    fun getBranchName(getMemberDepositLogAccountBookResp: GetMemberDepositLogAccountBookResp, isFirstTime: Boolean) {
        // The branch lookup is keyed by the payee branch ID and the app's LanguageCode string
        // resource.
        val getBranchInfoByBankBranchIDReq = GetBranchInfoByBankBranchIDReq(getMemberDepositLogAccountBookResp.payeeBankBranchID,
                AppApplication.applicationContext.getString(R.string.LanguageCode))
        // Get session before we do async operation.
        val session = wrapper.session

        apiCommon.ApiGetBranchInfoByBankBranchID(getBranchInfoByBankBranchIDReq).done { ret ->
            // Call in async thread.
            ret.first?.let{ KuHelper.onApiStatusCode(it, fragment()) }
            ret.second?.let { resp ->
                runOnMainThreadInLifecycle({
                    // This is a linear scan where only the first branch whose ID matches updates
                    // the fragment. If no branch matches, the fragment is never told.
                    for (branchInfo in resp.data) {
                        if(branchInfo.bankBranchID == getMemberDepositLogAccountBookResp.payeeBankBranchID) {
                            fragment()?.updateBranchName(getMemberDepositLogAccountBookResp, isFirstTime, branchInfo)
                            break
                        }
                    }
                }, session)
            }
        }.fail { e ->
            // Call in async thread.
            KuHelper.onTaskFailure(ApiFailure.ApiGetBranchInfoByBankBranchID, e, fragment())
        }
    }
}
