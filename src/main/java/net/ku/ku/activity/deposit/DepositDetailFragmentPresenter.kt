/*
 * Presenter for the deposit detail fragment. It sends deposit and branch requests through
 * ApiDeposit and ApiCommon, which share one BaseModel. Each result becomes a fragment navigation
 * call, scheduled through runOnMainThreadInLifecycle with the session captured before the request
 * started. Error responses go to KuHelper.onApiStatusCode and task failures go to onTaskFailure.
 * The online pay lookup chains into the delete-times lookup when a previous log exists, so both
 * results reach goOnlinePayLogPage together.
 */
package net.ku.ku.activity.deposit

import androidx.core.util.Pair
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.deposit.fragment.DepositDetailFragment
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.GetBranchInfoByBankBranchIDReq
import net.ku.ku.data.api.request.GetMemberDepositLogAccountBookReq
import net.ku.ku.data.api.request.GetMemberDepositLogOnlinePayByAccountIDReq
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetBranchInfoResp
import net.ku.ku.data.api.response.GetMemberDepositDeleteTimesInfoResp
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp
import net.ku.ku.data.api.response.SuccessGetOnlinePayLogResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode

class DepositDetailFragmentPresenter(fragment: DepositDetailFragment) : FragmentPresenter<DepositDetailFragment>(fragment) {
    /**
     * A single BaseModel instance is handed to both API helpers in init.
     */
    val baseModel = BaseModel()
    val apiDeposit: BasePresenter.ApiDeposit
    val apiCommon: BasePresenter.ApiCommon

    init {
        apiDeposit = BasePresenter.ApiDeposit(baseModel)
        apiCommon = BasePresenter.ApiCommon(baseModel)
    }

    /**
     * 取得上一次入款資料
     *
     * @param no 入款檢查次數
     */
    fun getMemberDepositLogOnlinePayByAccountID(
        req: GetMemberDepositLogOnlinePayByAccountIDReq,
        no: Int
    ) {
        // The session is read before the request so that the later UI callback is tied to the
        // session that started this action.
        val startActionSession = wrapper.session
        apiDeposit.ApiGetMemberDepositLogOnlinePayByAccountID(req)
            .done { pair ->
                val errorResp = pair.first
                errorResp?.let {
                    // Status codes SC1002, SC1010 and SC1011 are not passed to onApiStatusCode.
                    // Every other code is. Processing then continues to the data part in either
                    // case.
                    val statusCode = StatusCode.getEnum(it.error.code)
                    if (statusCode != StatusCode.SC1002 &&
                        statusCode != StatusCode.SC1010 &&
                        statusCode != StatusCode.SC1011) {
                        KuHelper.onApiStatusCode(it, fragment())
                    }
                }
                //資料正確回應
                val data = pair.second
                data?.let {
                    val successGetOnlinePayLogResp = it.data
                    // When a previous log exists, control moves to the delete-times query and
                    // returns. This keeps the null-data navigation below from also running.
                    successGetOnlinePayLogResp?.let {
                        getMemberDepositDeleteTimesInfo(it, no)
                        return@done
                    }
                }
                //下次入款資料回應，如果Data = null, 繼續開啟系問原生入款流程
                runOnMainThreadInLifecycle({
                    fragment()?.goOnlinePayLogPage(null, null, no)
                }, startActionSession)
            }
            .fail { throwable: Throwable ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberDepositLogOnlinePayByAccountID, throwable, fragment())
            }
    }

    /**
     * 取得會員可刪除次數
     */
    private fun getMemberDepositDeleteTimesInfo(successGetOnlinePayLogResp: SuccessGetOnlinePayLogResp, no: Int) {
        // The request is built with the constant 9, not from the caller's request or from no.
        val getMemberDepositLogOnlinePayByAccountIDReq = GetMemberDepositLogOnlinePayByAccountIDReq(9)
        val startActionSession = wrapper.session
        apiDeposit.ApiGetMemberDepositDeleteTimesInfo(getMemberDepositLogOnlinePayByAccountIDReq)
            .done { pair: Pair<ErrorResp?, DataResp<GetMemberDepositDeleteTimesInfoResp>?> ->
                val errorResp = pair.first
                errorResp?.let {
                    KuHelper.onApiStatusCode(it, fragment())
                }
                val data = pair.second
                // Without a data part, no navigation happens, so an error-only response ends after
                // onApiStatusCode. it.data is passed on as received.
                data?.let {
                    runOnMainThreadInLifecycle({
                        fragment()?.goOnlinePayLogPage(successGetOnlinePayLogResp, it.data, no)
                    }, startActionSession)
                }
            }
            .fail { throwable ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberDepositDeleteTimesInfo, throwable, fragment())
            }
    }

    /**
     * 取得銀行會員帳戶與金額
     *
     * @param getMemberDepositLogAccountBookReq 這次轉帳資訊
     */
    fun getMemberDepositLogAccountBookByAccountID(
        getMemberDepositLogAccountBookReq: GetMemberDepositLogAccountBookReq,
        no: Int
    ) {
        val startActionSession = wrapper.session
        apiDeposit.ApiGetMemberDepositLogAccountBookByAccountID(getMemberDepositLogAccountBookReq)
            .done { resp: Pair<ErrorResp?, DataResp<List<GetMemberDepositLogAccountBookResp>>?> ->
                val errorResp = resp.first
                // On an error response, the fragment still gets checkWebBankDeposit with a null
                // log after the status code is handled.
                errorResp?.let {
                    KuHelper.onApiStatusCode(it, fragment())
                    /** 錯誤回應 */
                    runOnMainThreadInLifecycle({ fragment()?.checkWebBankDeposit(null, no) }, startActionSession)
                }

                //資料正確回應
                val data = resp.second
                data?.let {
                    runOnMainThreadInLifecycle({
                        val logs: List<GetMemberDepositLogAccountBookResp> =
                            it.data

                        // Only the first entry is used. For example, a list of three logs passes
                        // logs[0], and an empty list passes null.
                        val getCurrentBankLog =
                            if (logs.isNotEmpty()) logs[0] else null
                        fragment()?.checkWebBankDeposit(getCurrentBankLog, no)
                    },
                        startActionSession)
                }
            }
            .fail { throwable: Throwable? ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiGetMemberDepositLogAccountBookByAccountID,
                    throwable,
                    fragment()
                )
            }
    }

    /**
     * 透過銀行分行代碼取得分行資料
     *
     * @param resp 會員上一次入款資料
     */
    fun getBranchName(resp: GetMemberDepositLogAccountBookResp) {
        // The branch lookup uses the payee branch ID from the previous deposit and the language
        // code string resource.
        val branchIDReq = GetBranchInfoByBankBranchIDReq(
            resp.payeeBankBranchID,
            AppApplication.applicationContext.getString(R.string.LanguageCode)
        )
        val startActionSession = wrapper.session
        apiCommon.ApiGetBranchInfoByBankBranchID(branchIDReq)
            .done { pair: Pair<ErrorResp?, DataResp<List<GetBranchInfoResp>>?> ->
                val errorResp = pair.first
                // An error is reported, but the data part is still examined afterwards.
                errorResp?.let {
                    KuHelper.onApiStatusCode(it, fragment())
                    //錯誤回應
                }
                //資料正確回應
                val data = pair.second
                data?.let {
                    runOnMainThreadInLifecycle({
                        val getBranchInfoRespList: List<GetBranchInfoResp> =
                            it.data
                        // The loop scans for the entry whose bankBranchID equals the payee branch
                        // ID. For a list of branches A, B, C where B matches, goWebTransPage gets
                        // B and the loop stops. If nothing matches, no page opens.
                        for (getBranchInfoResp in getBranchInfoRespList) {
                            if (getBranchInfoResp.bankBranchID == resp.payeeBankBranchID) {
                                fragment()?.goWebTransPage(
                                    resp,
                                    getBranchInfoResp
                                )
                                // Stopping at the first match ensures goWebTransPage is called at
                                // most once, even if the list has duplicate IDs.
                                break
                            }
                        }
                    },
                        startActionSession)
                }
            }
            .fail { throwable: Throwable ->
                KuHelper.onTaskFailure(ApiFailure.ApiGetBranchInfoByBankBranchID, throwable, fragment())
            }
    }
}
