/*
 * Drives the deposit rebate screen: start() shows cached state or a loading dialog, queues the
 * member personal-setting request into rebateList, then waits on that whole list. When every
 * queued promise resolves the fragment is refreshed. A rejection carrying status TSC6002 restarts
 * the batch; any other rejection dismisses the loading dialog. Personal-setting data is cached in
 * KuCache under a string-resource tag, and createMemberDepositLogRebate runs outside the batch to
 * obtain a transaction number for the rebate page. UI callbacks run on the main thread through
 * runOnMainThreadInLifecycle with the session captured when each request began.
 */
package net.ku.ku.activity.deposit.fragment.rebate

import androidx.core.util.Pair
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CreateMemberDepositLogRebateReq
import net.ku.ku.data.api.request.GetMemberDepositLogRebateByTransactionNumberReq
import net.ku.ku.data.api.request.GetMemberPersonalSettingReq
import net.ku.ku.data.api.response.CreateMemberDepositLogRebateResp
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetMemberPersonalSettingResp
import net.ku.ku.exception.ApiResponseParseException
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode
import org.jdeferred2.DonePipe
import org.jdeferred2.Promise
import org.jdeferred2.impl.DefaultDeferredManager
import org.jdeferred2.multiple.OneReject

class DepositRebateFragmentPresenter (fragment: DepositRebateFragment) : FragmentPresenter<DepositRebateFragment>(fragment) {
    val apiCommon = BasePresenter.ApiCommon(BaseModel())
    val apiDeposit = BasePresenter.ApiDeposit(BaseModel())
    val apiPolling = BasePresenter.ApiPolling(BaseModel())
    /**
     * Holds the promises of one start() pass; getRebateAllData waits on exactly what is in this
     * list when it runs.
     */
    private var rebateList : ArrayList<Promise<ErrorResp, Throwable, Void>>? = null

    fun start() {
        if(rebateList==null)  rebateList = ArrayList()

        if (KuCache.getInstance().rebateIsReady()) {
            fragment()?.updateView(true)
        } else {
            KuDialogHelper.showLoadingDialog()
        }

        // Clearing must come before the request is queued and before getRebateAllData runs, so a
        // restart waits only on the newly added promise and not on old ones.
        rebateList?.clear()
        getMemberPersonalSetting(GetMemberPersonalSettingReq(23,1))
        getRebateAllData()
    }

    private fun getRebateAllData() {
        val session = wrapper.session
        // The combined promise resolves once all listed promises are done and fails with a
        // OneReject on the first rejection, which holds that promise's reject value.
        DefaultDeferredManager(JobManager.getService()).`when`(rebateList).done {
            runOnMainThreadInLifecycle({
                fragment()?.updateView(false)
            },session)
        }.fail { result: OneReject<*> ->
            runOnMainThreadInLifecycle({
                val reject = result.reject
                if (reject is ApiResponseParseException) {
                    // retry the whole batch on this status code
                    if (StatusCode.getEnum(reject.errorResp.error.code)
                        == StatusCode.TSC6002
                    ) {
                        // start() clears the list and reissues the request, so this retry repeats
                        // for as long as the same status code comes back.
                        start()
                        return@runOnMainThreadInLifecycle
                    }
                }
                val value: DepositRebateFragment? = fragment()
                if (value == null) {
                    return@runOnMainThreadInLifecycle
                }
                KuDialogHelper.dismissLoadingDialog()
            },session)
        }
    }

    fun getMemberPersonalSetting(req: GetMemberPersonalSettingReq){
        val session = wrapper.session
        val promise = apiCommon.ApiGetMemberPersonalSetting(req)
            .pipe(DonePipe { pair: Pair<ErrorResp?, DataResp<GetMemberPersonalSettingResp>?> ->
                val error = pair.first
                if (error != null)
                    // The error is shown, but the pipe still goes on, so the batch outcome also
                    // reflects this error.
                    runOnMainThreadInLifecycle({
                        fragment()?.getDataError(error)
                    },session)

                val result = pair.second
                if (result != null)
                    // Only the data part is cached; start() consults KuCache.rebateIsReady on
                    // later calls to decide between updating the view and showing the loading
                    // dialog.
                    KuCache.getInstance().tag().put(R.string.MemberPersonalSetting,result.data)

                // The promise added to rebateList takes its outcome from ApiDefaultPromise built
                // on the error part of the pair.
                BasePresenter.ApiDefaultPromise().promise(pair.first)
            }
        ).fail { e: Throwable ->
            Report.addApiFailureLog(
                ApiFailure.ApiGetMemberPersonalSetting.getName(),
                e
            )
            // Transport or parse failures reach the fragment with a null error, unlike server
            // errors, which pass the ErrorResp.
            runOnMainThreadInLifecycle({
                fragment()?.getDataError(null)
            },session)
        }

        rebateList?.add(promise)
    }

    //創建流水號 - 返水
    fun createMemberDepositLogRebate(req: CreateMemberDepositLogRebateReq) {
        val session = wrapper.session
        // This request is not added to rebateList, so it neither refreshes the view nor dismisses
        // the loading dialog.
        apiDeposit.ApiCreateMemberDepositLogRebate(req)
            .done { pair: Pair<ErrorResp?, DataResp<CreateMemberDepositLogRebateResp>?> ->
                pair.first?.run {
                    runOnMainThreadInLifecycle({
                        fragment()?.getDataError(this)
                    },session)
                }

                pair.second?.run {
                    // Unlike the error branch, the fragment is called directly here, not through
                    // runOnMainThreadInLifecycle.
                    fragment()?.toRebatePage(
                        GetMemberDepositLogRebateByTransactionNumberReq(
                            transactionNumber = data.transactionNumber
                        ))
                }
            }.fail { e: Throwable ->
                KuHelper.onTaskFailure(
                    ApiFailure.ApiCreateMemberDepositLogRebate,
                    e,
                    fragment()
                )
            }
    }
}
