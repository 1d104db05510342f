/*
 * Loads Alipay deposit data for the deposit fragment and sends either results or errors back to
 * it. getMemberDWAliPayInfoByAccountID fetches account info and, when a payload comes back, asks
 * the fragment to open the exclusive Alipay screen. start runs the two deposit-log requests
 * together. Each request's pipe turns its typed response into a pair of an ApiFailure tag and a
 * JSON string, so both promises share one type. start then matches the tags, parses the JSON back
 * into typed lists and passes both lists to allDone.
 */
package net.ku.ku.activity.deposit.fragment.alipay

import android.util.Pair
import com.google.gson.reflect.TypeToken
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.GetMemberDepositLogAccountBookReq
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp
import net.ku.ku.data.api.response.GetMemberDepositLogAliPayByAccountIDResp
import net.ku.ku.exception.ApiResponseException
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure
import org.jdeferred2.DonePipe
import org.jdeferred2.Promise
import org.jdeferred2.impl.DefaultDeferredManager
import org.jdeferred2.impl.DeferredObject

class DepositAlipayFragmentPresenter(fragment: DepositAlipayFragment) :
    FragmentPresenter<DepositAlipayFragment>(fragment) {
    /**
     * Shared by both directions of the round trip: the pipes serialize responses with getJson and
     * start parses them back with getBean.
     */
    val baseModel = BaseModel()
    val apiDeposit = BasePresenter.ApiDeposit(baseModel)


    fun getMemberDWAliPayInfoByAccountID() {
        // Read before the request starts, not when the callback runs, and passed to
        // runOnMainThreadInLifecycle with the block.
        val session = wrapper.session
        apiDeposit.ApiGetMemberDWAliPayInfoByAccountID()
            .done { pair ->
                if (pair.first != null) {
                    KuHelper.onApiStatusCode(pair.first, fragment())
                }
                if (pair.second != null) {
                    runOnMainThreadInLifecycle({
                        // fragment() can return null, hence the safe call.
                        val fragment = fragment()
                        fragment?.goDepositAlipayExclusive(pair.second)
                    }, session)
                }
            }
            .fail { result ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiGetMemberDWAliPayInfoByAccountID,
                    result,
                    fragment()
                )
            }
    }


    fun start() {
        // Both tasks are typed as Pair<ApiFailure, String>, which is why each request's pipe
        // converts its typed response to JSON first.
        val tasks: MutableList<Promise<Pair<ApiFailure, String>, Throwable, Void>> = ArrayList()
        tasks.add(getMemberDepositLogAccountBookByAccountID())
        tasks.add(getMemberDepositLogAliPayByAccountID())
        val session = wrapper.session
        // The combined promise resolves only after every task resolves and runs fail if any task
        // rejects; work is scheduled on JobManager's executor.
        DefaultDeferredManager(JobManager.getService()).`when`(tasks)
            .done { taskResults ->
                runOnMainThreadInLifecycle({
                    try {
                        var accountBookList: List<GetMemberDepositLogAccountBookResp?>? = null
                        var aliPayList: List<GetMemberDepositLogAliPayByAccountIDResp?>? = null
                        // The order of taskResults is not relied on; the ApiFailure tag in each
                        // result decides which list it fills.
                        for (taskResult in taskResults) {
                            val bean = taskResult.result as Pair<ApiFailure, String>
                            if (bean.first.name
                                == ApiFailure.ApiGetMemberDepositLogAccountBookByAccountID.name
                            ) {
                                // The anonymous TypeToken subclass keeps the nested generic type,
                                // so Gson can rebuild List<GetMemberDepositLogAccountBookResp?>
                                // instead of raw maps.
                                val type =
                                    object :
                                        TypeToken<DataResp<List<GetMemberDepositLogAccountBookResp?>?>?>() {}.type
                                val resp = baseModel.getBean<DataResp<List<GetMemberDepositLogAccountBookResp?>?>>(
                                    bean.second,
                                    type
                                )
                                accountBookList = resp.data
                            }
                            if (bean.first.name
                                == ApiFailure.ApiGetMemberDepositLogAliPayByAccountID.name
                            ) {
                                val type =
                                    object :
                                        TypeToken<DataResp<List<GetMemberDepositLogAliPayByAccountIDResp?>?>?>() {}.type
                                val resp = baseModel.getBean<DataResp<List<GetMemberDepositLogAliPayByAccountIDResp?>?>>(
                                    bean.second,
                                    type
                                )
                                aliPayList = resp.data
                            }

                        }
                        // For example, if the account-book JSON parses but its data field is null,
                        // accountBookList stays null and the DEF_5999 exception is thrown even
                        // though the Alipay list is present.
                        if (accountBookList == null || aliPayList == null) {
                            throw ApiResponseException(
                                "Response is not as expected!",
                                ErrorResp.DEF_5999
                            )
                        }
                        val fragment = fragment()
                        fragment?.allDone(aliPayList, accountBookList)
                    } catch (e: Throwable) {
                        // Every failure in the block is rethrown wrapped, including the one from
                        // the null check, which then becomes this exception's cause.
                        throw ApiResponseException(
                            "Response is not as expected!",
                            e,
                            ErrorResp.DEF_5999
                        )
                    }
                }, session)
            }
            .fail { reject ->
                runOnMainThreadInLifecycle({
                    // A rejection that is not an ApiResponseException, or one without an error
                    // response, is reported as a plain task failure.
                    val e = reject.reject as? ApiResponseException
                    if (e?.errorResp == null)
                        KuHelper.onTaskFailure(null, reject.reject as Throwable, fragment())
                    else {
                        // A cause means this exception wraps another throwable, so the underlying
                        // throwable is reported; otherwise the server's error response goes to
                        // onApiStatusCode.
                        if (e.cause != null) {
                            KuHelper.onTaskFailure(null, e.cause, fragment())
                        } else {
                            KuHelper.onApiStatusCode(e.errorResp, fragment())
                        }
                    }
                }, session)
            }
    }


    /**
     * 出入款_擷取交易紀錄存款 _支付寶
     */
    fun getMemberDepositLogAliPayByAccountID(): Promise<Pair<ApiFailure, String>, Throwable, Void> {
        val session = wrapper.session
        // Converts the typed API response into a tagged JSON result so it can join start's
        // combined wait.
        return apiDeposit.ApiGetMemberDepositLogAliPayByAccountID().pipe(
            DonePipe { result: androidx.core.util.Pair<ErrorResp?, DataResp<List<GetMemberDepositLogAliPayByAccountIDResp?>?>?> ->

                val deferred: DeferredObject<Pair<ApiFailure, String>, Throwable, Void> =
                    DeferredObject()

                // Three outcomes: an error response rejects with its message, no error and no data
                // rejects with DEF_5999, and data resolves with the tag and its JSON.
                if (result.first == null) {
                    if (result.second == null) deferred.reject(
                        ApiResponseException(
                            "Response is not as expected!",
                            ErrorResp.DEF_5999
                        )
                    )
                    else {
                        // 標記來源API, 資料轉成json供合併後解析
                        deferred.resolve(
                            Pair(
                                ApiFailure.ApiGetMemberDepositLogAliPayByAccountID,
                                baseModel.getJson(result.second)
                            )
                        )
                    }
                } else {
                    // first is known to be non-null in this branch, so the !! cannot throw here.
                    deferred.reject(
                        ApiResponseException(
                            result.first!!.error.message,
                            result.first
                        )
                    )
                }
                // Returning the deferred makes the piped promise settle with it.
                deferred
            }).fail { result ->
            runOnMainThreadInLifecycle({
                // This handler is attached to this request's own promise, so it reports the
                // failure apart from start's combined fail handler.
                val e = result as? ApiResponseException
                if (e?.errorResp == null)
                    KuHelper.onTaskFailure(
                        ApiFailure.ApiGetMemberDepositLogAccountBookByAccountID,
                        result,
                        fragment()
                    )
                else {
                    // Rejections built from a server error response carry it in errorResp and go
                    // to status-code handling.
                    KuHelper.onApiStatusCode(e.errorResp, fragment())
                }
            }, session)
        }
    }


    /**
     * 出入款_取得公司入款記錄 (存款類型: 支付寶轉帳)
     */
    fun getMemberDepositLogAccountBookByAccountID(): Promise<Pair<ApiFailure, String>, Throwable, Void> {
        val session = wrapper.session
        // The request object is built with the literal 6.
        return apiDeposit.ApiGetMemberDepositLogAccountBookByAccountID(
            GetMemberDepositLogAccountBookReq(6)
        ).pipe(
            DonePipe { result: androidx.core.util.Pair<ErrorResp?, DataResp<List<GetMemberDepositLogAccountBookResp?>?>?> ->

                val deferred: DeferredObject<Pair<ApiFailure, String>, Throwable, Void> =
                    DeferredObject()

                // Same three outcomes as the Alipay log pipe: server error, missing data, or
                // tagged JSON.
                if (result.first == null) {
                    if (result.second == null) {
                        deferred.reject(
                            ApiResponseException(
                                "Response is not as expected!",
                                ErrorResp.DEF_5999
                            )
                        )
                    } else {
                        // 標記來源API, 資料轉成json供合併後解析
                        deferred.resolve(
                            Pair(
                                ApiFailure.ApiGetMemberDepositLogAccountBookByAccountID,
                                baseModel.getJson(result.second)
                            )
                        )
                    }
                } else {
                    // Keeps the server's error response on the exception so the fail handlers can
                    // route it to onApiStatusCode.
                    deferred.reject(
                        ApiResponseException(
                            result.first!!.error.message,
                            result.first
                        )
                    )
                }
                // The pipe waits on this deferred, so its resolve or reject decides the returned
                // promise.
                deferred
            }).fail { result ->
            runOnMainThreadInLifecycle({
                // A failure without an error response goes through onTaskFailure; otherwise the
                // status code path handles it.
                val e = result as? ApiResponseException
                if (e?.errorResp == null) KuHelper.onTaskFailure(
                    ApiFailure.ApiGetMemberDepositLogAccountBookByAccountID,
                    result,
                    fragment()
                )
                else {
                    KuHelper.onApiStatusCode(e.errorResp, fragment())
                }
            }, session)
        }
    }


}
