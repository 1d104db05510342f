/*
 * Drives a rebate withdrawal screen by fetching the settings it needs from withdrawal, member,
 * common and announcement APIs. Each successful payload is stored in KuCache's tag map under a
 * string resource ID. Error responses and failures go to closure objects run through
 * runOnMainThreadInLifecycle, usually with the session read when the request began. start() must
 * run first: it creates and clears withdrawalsList, the setting loaders append their piped
 * promises to it, and getWithdrawalsData waits on it through a DefaultDeferredManager on the
 * JobManager service. The other public methods serve single actions and are not added to the
 * shared list.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair
import java.util.ArrayList
import java.util.HashMap
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.withdrawals.fragment.WithdrawalsRebateFragmentKt
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.base.BasePresenter.ApiAnnouncement
import net.ku.ku.base.BasePresenter.ApiCommon
import net.ku.ku.base.BasePresenter.ApiMemberInfo
import net.ku.ku.base.BasePresenter.ApiVerify
import net.ku.ku.base.BasePresenter.ApiWithdrawal
import net.ku.ku.data.api.request.BankCodeInfoListReq
import net.ku.ku.data.api.request.BulletinReq
import net.ku.ku.data.api.request.CreateMemberWithdrawalLogRebateReq
import net.ku.ku.data.api.request.DeleteMemberWithdrawalBankInfoReq
import net.ku.ku.data.api.request.GetMemberPersonalSettingReq
import net.ku.ku.data.api.response.BankCodeInfoListResp
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetBankAccountLengthSettingResp
import net.ku.ku.data.api.response.GetMemberGlobalWithdrawalLevelSettingRespKt
import net.ku.ku.data.api.response.GetMemberIsUseWithdrawalPWDResp
import net.ku.ku.data.api.response.GetMemberPersonalSettingResp
import net.ku.ku.data.api.response.GetMemberWithdrawalLimitSurchargeSettingResp
import net.ku.ku.data.api.response.GetRebateWithdrawalSettingResp
import net.ku.ku.data.api.response.WithdrawalBankInfoResp
import net.ku.ku.exception.ApiResponseException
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

/**
 * Presenter bound to one WithdrawalsRebateFragmentKt. The fragment is reached through fragment(),
 * which can be null, so every call on it goes through ?. and is skipped when no fragment is
 * attached.
 */
class WithdrawalsRebateFragmentPresenterKt(fragment: WithdrawalsRebateFragmentKt) : FragmentPresenter<WithdrawalsRebateFragmentKt>(fragment) {
    /**
     * One BaseModel instance backs all five API wrappers built in init.
     */
    private val baseModel = BaseModel()
    private val apiCommon: ApiCommon
    private val apiAnnouncement: ApiAnnouncement
    private val apiMemberInfo: ApiMemberInfo
    private val apiWithdrawal: ApiWithdrawal
    private val apiVerify: ApiVerify
    /**
     * Holds one promise per setting loader, typed by the error response only. It stays null until
     * start() runs, and while it is null the loaders' ?.add calls drop their promise. So
     * getMemberPersonalSetting or getWithdrawalsRebateWithdrawalsSetting called on their own
     * before start are never collected.
     */
    private var withdrawalsList: MutableList<Promise<ErrorResp, Throwable, Void>>? = null

    init {
        // The language code resource is read once here for the member-info and verify wrappers;
        // requests built later read it again at call time.
        val lang =
                AppApplication.applicationContext.getString(R.string.LanguageCode)
        apiCommon = ApiCommon(baseModel)
        apiAnnouncement = ApiAnnouncement(baseModel)
        apiMemberInfo = ApiMemberInfo(baseModel, lang)
        apiWithdrawal = ApiWithdrawal(baseModel)
        apiVerify = ApiVerify(baseModel, lang)
    }


    fun getMemberWithdrawalSwitch() {
        // Asks for the member's withdrawal switch outside withdrawalsList. The session is read
        // before the call so that every callback posted later carries the session of this request.
        val session = wrapper.session
        apiMemberInfo.ApiGetMemberWithdrawalSwitch()
                .done {
                    // The error half and the data half are checked separately. A pair carrying
                    // both posts both closures, and a pair carrying neither posts nothing.
                    if (it.first !== null) {
                        runOnMainThreadInLifecycle(
                                WithdrawalsRebateFragmentPresenterGetMemberWithdrawalSwitchClosure1x1(
                                        this,
                                        it
                                ), session
                        )
                    }
                    if (it.second !== null) {
                        runOnMainThreadInLifecycle(
                                WithdrawalsRebateFragmentPresenterGetMemberWithdrawalSwitchClosure1x2(
                                        it,
                                        this
                                ), session
                        )
                    }
                }
                .fail { result ->
                    //取得出款開關-失敗
                    runOnMainThreadInLifecycle(
                            WithdrawalsRebateFragmentPresenterGetMemberWithdrawalSwitchClosure2x1(
                                    result,
                                    this
                            ), session
                    )
                }
    }

    /**
     * 載入出款所需的各項設定
     */
    fun start() {
        // The list is created lazily on the first start; later starts reuse the same list and
        // empty it below.
        if (withdrawalsList == null) {
            withdrawalsList = ArrayList()
        }
        KuCache.getInstance().let{
            // If the cache already holds what this screen needs, the view is drawn at once from it
            // while fresh data loads. Otherwise a loading dialog is shown, which
            // getMemberWithdrawalLogRebate dismisses among other callers.
            if (it.withdrawalsRebateIsReady()) {
                fragment()?.updateView(true)
            } else {
                KuDialogHelper.showLoadingDialog()
            }
        }
        // Clearing drops promises left from an earlier start before the loaders below append new
        // ones.
        withdrawalsList?.clear()
        getWithdrawalBankCodeInfoList()
        getMemberWithdrawalLimitSurchargeSetting()
        getMemberWithdrawalBankInfoByAccountID()
        getMemberAccountNameWithIsUseWithdrawalPWD()
        getMemberGlobalWithdrawalLevelTypeSettingByLevelType()
        // Call order matters here. getWithdrawalsData is invoked after the five loaders above have
        // appended their promises, while the personal-setting and rebate-setting loaders below
        // append theirs only afterwards.
        getWithdrawalsData()
        getMemberPersonalSetting(GetMemberPersonalSettingReq(5))
        getWithdrawalsRebateWithdrawalsSetting()
    }

    private fun getWithdrawalsData() {
        val session: FragmentPresenter.Session<WithdrawalsRebateFragmentKt> = this.wrapper.session
        // Passes withdrawalsList to when on a DefaultDeferredManager whose work runs on the
        // JobManager service. The done closure runs after the combined promise resolves, and the
        // fail closure receives the combined failure result.
        val promiseAll = DefaultDeferredManager(JobManager.getService()).`when`(
            withdrawalsList
        )
        promiseAll.done {
            runOnMainThreadInLifecycle(
                WithdrawalsRebateFragmentPresenterGetWithdrawalsDataClosure1x1(
                    this
                ), session
            )
        }.fail { result ->
            runOnMainThreadInLifecycle(
                WithdrawalsRebateFragmentPresenterGetWithdrawalsDataClosure2x1(
                    result,
                    this
                ), session
            )
        }
    }

    // 取得出款銀行列表
    private fun getWithdrawalBankCodeInfoList() {
        // Requests the bank list for the country ID and language taken from app resources. Inside
        // the pipe, an error half posts its closure and a data half posts a cache write under
        // ApiGetWithdrawalBankCodeInfoList; neither runs inline.
        val session= this.wrapper.session
        val req = BankCodeInfoListReq(AppApplication.applicationContext.resources.getInteger(R.integer.CountryID)
                ,AppApplication.applicationContext.getString(R.string.LanguageCode))
        val promise: Promise<ErrorResp, Throwable, Void>
        promise = apiCommon.ApiGetWithdrawalBankCodeInfoList(req)
            .pipe(DonePipe<Pair<ErrorResp, DataResp<List<BankCodeInfoListResp>>>, ErrorResp, Throwable, Void> { dataRespPair ->
            if (null != dataRespPair.first) {
                runOnMainThreadInLifecycle(WithdrawalsRebateFragmentPresenterGetWithdrawalBankCodeInfoListPromiseClosure1x1(this,dataRespPair), session)
            }
            if (null != dataRespPair.second) {
                runOnMainThreadInLifecycle(
                    {
                        KuCache.getInstance().tag().put(
                            R.string.ApiGetWithdrawalBankCodeInfoList, dataRespPair.second?.data
                        )
                }, session)
            }
            // The lambda's last expression becomes the piped promise, built from the error half
            // alone, so it matches the element type of withdrawalsList.
            BasePresenter.ApiDefaultPromise().promise(dataRespPair.first)

        }).fail { result ->
            runOnMainThreadInLifecycle(
                WithdrawalsRebateFragmentPresenterGetWithdrawalBankCodeInfoListPromiseClosure2x1( result, this ), session)
        }
        // The list receives the chained promise returned by pipe and fail, not the raw API
        // promise.
        withdrawalsList?.add(promise)
    }

    /**
     * Indexes account-length settings by bank code and caches the map under
     * ApiGetBankAccountLengthSetting. It returns without touching the cache when the data half is
     * null. Null entries are skipped, and a repeated bank code keeps the later entry, so entries
     * A, null, B sharing one code yield a one-entry map holding B.
     */
    private fun putBankAccountLengthSettings(dataRespPair: Pair<ErrorResp?, DataResp<List<GetBankAccountLengthSettingResp?>?>?>) {
        if (dataRespPair.second == null) {
            return
        }
        // The capacity is the list length, or 0 when the list is absent; it is only a sizing hint,
        // and the map still grows as needed.
        val bankAccountLengthMap: MutableMap<String,GetBankAccountLengthSettingResp?> = HashMap<String,GetBankAccountLengthSettingResp?>((dataRespPair.second?.data?.size ?: 0))
        val data = dataRespPair.second?.data
        if (data != null) {
            for (resp in data) {
                if (resp != null) {
                    bankAccountLengthMap.put(resp.bankCode, resp)
                }
            }
            // The cache is written only when the list itself is non-null. An empty list stores an
            // empty map, while a null list leaves any earlier map in place.
            KuCache.getInstance().tag().put(
                R.string.ApiGetBankAccountLengthSetting, bankAccountLengthMap
            )
        }
    }

    /**
     * Logs a failure of the bank account length request under its ApiFailure name. The post uses
     * the session passed in by the caller rather than one read here.
     */
    private fun withdrawalBankCodeInfoListAccountLengthFailAction(session: FragmentPresenter.Session<WithdrawalsRebateFragmentKt>,
                                                          result: Throwable) {
        runOnMainThreadInLifecycle({
            Report.addApiFailureLog(ApiFailure.ApiGetBankAccountLengthSetting.getName(), result)
        }, session)
    }


    private fun getMemberWithdrawalLimitSurchargeSetting() {
        // Follows the bank list loader's pattern. The error half posts its closure, the data half
        // is cached under ApiGetMemberWithdrawalLimitSurchargeSetting by a posted write, and the
        // error half becomes the promise added to withdrawalsList.
        val session = wrapper.session
        val promise =
                apiWithdrawal.ApiGetMemberWithdrawalLimitSurchargeSetting()
                        .pipe(DonePipe<Pair<ErrorResp, DataResp<GetMemberWithdrawalLimitSurchargeSettingResp>>, ErrorResp, Throwable, Void> { getMemberWithdrawalLimitSurchargeSettingResult ->
                            if (getMemberWithdrawalLimitSurchargeSettingResult.first != null) {
                                runOnMainThreadInLifecycle(
                                        WithdrawalsRebateFragmentPresenterGetMemberWithdrawalLimitSurchargeSettingPromiseClosure1x1(
                                                this,
                                                getMemberWithdrawalLimitSurchargeSettingResult
                                        ), session
                                )
                            }
                            if (getMemberWithdrawalLimitSurchargeSettingResult.second != null) {
                                runOnMainThreadInLifecycle( {
                                    KuCache.getInstance().tag().put(R.string.ApiGetMemberWithdrawalLimitSurchargeSetting,
                                            getMemberWithdrawalLimitSurchargeSettingResult.second?.data) }, session )
                            }
                            // This return is labelled explicitly to leave the DonePipe lambda;
                            // some other loaders rely on the lambda's last expression instead,
                            // with the same effect.
                            return@DonePipe BasePresenter.ApiDefaultPromise().promise(getMemberWithdrawalLimitSurchargeSettingResult.first)
                        }).fail { result ->
                            //取出款費率設定-失敗
                            runOnMainThreadInLifecycle(
                                    WithdrawalsRebateFragmentPresenterGetMemberWithdrawalLimitSurchargeSettingPromiseClosure2x1(
                                            result,
                                            this
                                    ), session
                            )
                        }
        withdrawalsList?.add(promise)
    }

    private fun getMemberWithdrawalBankInfoByAccountID() {
        // Loads the member's saved withdrawal bank entries. An error half posts its closure, and a
        // data half is cached by a posted write under ApiGetMemberWithdrawalBankInfoByAccountID.
        val session = wrapper.session
        val promise =
                apiWithdrawal.ApiGetMemberWithdrawalBankInfoByAccountID()
                        .pipe(DonePipe<Pair<ErrorResp, DataResp<List<WithdrawalBankInfoResp>>>, ErrorResp, Throwable, Void> { getMemberWithdrawalBankInfoByAccountIDResult ->
                            if (getMemberWithdrawalBankInfoByAccountIDResult.first != null) {
                                // run only wraps the post; it adds no scope or behaviour of its
                                // own.
                                run {
                                    runOnMainThreadInLifecycle(
                                            WithdrawalsRebateFragmentPresenterGetMemberWithdrawalBankInfoByAccountIDPromiseClosure1x1(this,
                                                    getMemberWithdrawalBankInfoByAccountIDResult), session)
                                }
                            }
                            if (getMemberWithdrawalBankInfoByAccountIDResult.second != null) {
                                runOnMainThreadInLifecycle( {
                                    KuCache.getInstance().tag().put(R.string.ApiGetMemberWithdrawalBankInfoByAccountID,
                                            getMemberWithdrawalBankInfoByAccountIDResult.second?.data) }, session )
                            }
                            return@DonePipe BasePresenter.ApiDefaultPromise().promise(getMemberWithdrawalBankInfoByAccountIDResult.first)
                        }).fail { result ->
                            //取出款銀行資料-失敗  error: failResp
                            runOnMainThreadInLifecycle(
                                    WithdrawalsRebateFragmentPresenterGetMemberWithdrawalBankInfoByAccountIDPromiseClosure2x1(
                                            result,
                                            this
                                    ), session
                            )
                        }

        withdrawalsList?.add(promise)
    }

    /**
     * 取得會員名稱
     */
    private fun getMemberAccountNameWithIsUseWithdrawalPWD() {
        // Loads the member's account name together with whether a withdrawal password is in use.
        // It follows the same post-error, post-cache-write, pipe-error-half pattern as the other
        // loaders.
        val session = wrapper.session
        val promise =
                apiMemberInfo.ApiGetMemberAccountNameWithIsUseWithdrawalPWD()
                        .pipe(DonePipe<Pair<ErrorResp, DataResp<GetMemberIsUseWithdrawalPWDResp>>, ErrorResp, Throwable, Void> { dataRespPair ->
                            if (null != dataRespPair.first) {
                                runOnMainThreadInLifecycle(
                                        WithdrawalsRebateFragmentPresenterGetMemberAccountNameWithIsUseWithdrawalPWDPromiseClosure1x1(this,
                                                dataRespPair), session)
                            }
                            if (null != dataRespPair.second) {
                                //取得會員是否使用密碼-成功
                                runOnMainThreadInLifecycle( {
                                    // The payload is cached under
                                    // ApiGetMemberAccountNameWithIsUseWithdrawalPWD, which other
                                    // code can read back from the tag map.
                                    KuCache.getInstance().tag().put(R.string.ApiGetMemberAccountNameWithIsUseWithdrawalPWD,
                                            dataRespPair.second?.data) }, session )
                            }
                            return@DonePipe BasePresenter.ApiDefaultPromise().promise(dataRespPair.first)
                        }).fail { result ->
                            //取得會員是否使用密碼-失敗
                            runOnMainThreadInLifecycle(
                                    WithdrawalsRebateFragmentPresenterGetMemberAccountNameWithIsUseWithdrawalPWDPromiseClosure2x1(
                                            result,
                                            this
                                    ), session
                            )
                        }

        withdrawalsList?.add(promise)
    }

    private fun getMemberGlobalWithdrawalLevelTypeSettingByLevelType() {
        // Loads the member's global withdrawal level settings. The list is cached under
        // ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType by a posted write, and an error
        // half posts its closure.
        val session= this.wrapper.session
        val promise = apiCommon.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType()
            .pipe(DonePipe<Pair<ErrorResp, DataResp<List<GetMemberGlobalWithdrawalLevelSettingRespKt>>>, ErrorResp, Throwable, Void> { dataRespPair ->
            if (null != dataRespPair.first) {
                runOnMainThreadInLifecycle(
                    WithdrawalsRebateFragmentPresenterGetMemberGlobalWithdrawalLevelTypeSettingByLevelTypePromiseClosure1x1(this,dataRespPair), session
                )
            }
            if (null != dataRespPair.second) {
                runOnMainThreadInLifecycle( {
                    KuCache.getInstance().tag().put(R.string.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType,
                            dataRespPair.second?.data) }, session )
            }
                BasePresenter.ApiDefaultPromise().promise(dataRespPair.first)
        }).fail { result ->
            //取得會員等級未打倍率資訊-失敗
            runOnMainThreadInLifecycle(
                    WithdrawalsRebateFragmentPresenterGetMemberGlobalWithdrawalLevelTypeSettingByLevelTypePromiseClosure2x1(result,this),
                    session
            )
        }

        withdrawalsList?.add(promise)
    }

    /**
     * 刪除會員出款資料
     */
    fun deleteMemberWithdrawalBankInfo(guid: String?) {
        // A single action outside withdrawalsList. The guid goes into the request unchanged, even
        // when it is null.
        val session= this.wrapper.session
        val req = DeleteMemberWithdrawalBankInfoReq(guid)

        // Success posts a closure with the session. The failure post carries no session and
        // reports through onTaskFailure with false as its last argument instead of the fragment.
        apiWithdrawal.ApiDeleteMemberWithdrawalBankInfo(req)
            .done({ dataRespPair ->
            runOnMainThreadInLifecycle(WithdrawalsRebateFragmentPresenterDeleteMemberWithdrawalBankInfoClosure1x1(this,dataRespPair),session)
        })
            .fail { result ->
                runOnMainThreadInLifecycle({ KuHelper.onTaskFailure(ApiFailure.ApiDeleteMemberWithdrawalBankInfo, result, false) })
            }
    }

    /**
     * 依分類取得頁面可顯示的公告
     */
    fun getPageRevealableNews(category: ArrayList<Int>, level: Int) {
        // Fetches revealable news for the given categories outside withdrawalsList. Success goes
        // to a closure with the session; failure is only logged, and that post is made without a
        // session.
        val session= this.wrapper.session
        // Categories are sent as given, along with the app language.
        val req = BulletinReq(category,
                AppApplication.applicationContext.getString(R.string.LanguageCode))
        apiAnnouncement.ApiGetRevealableNewsByMultipleCondition(req)
            .done( { dataRespPair ->
            runOnMainThreadInLifecycle(WithdrawalsRebateFragmentPresenterGetPageRevealableNewsClosure1x1(this,dataRespPair),session)
        })
            .fail { result ->
                runOnMainThreadInLifecycle(
                    { Report.addApiFailureLog(ApiFailure.ApiGetRevealableNewsByMultipleCondition.getName(), result) })
            }
    }

    /**
     * 隸屬帳戶出款
     */
    fun getPayeeAccountCardSetting() {
        // Reads no session, so both the success closure and the failure log are posted without
        // one. Nothing is cached or added to withdrawalsList.
        apiWithdrawal.ApiGetPayeeAccountCardSetting()
                .done { getPayeeAccountCardSettingResult ->
                    runOnMainThreadInLifecycle(
                            WithdrawalsRebateFragmentPresenterGetPayeeAccountCardSettingClosure1x1(this,
                                    getPayeeAccountCardSettingResult))
                }
                .fail { result ->
                    runOnMainThreadInLifecycle(
                            { Report.addApiFailureLog(ApiFailure.ApiGetPayeeAccountCardSetting.getName(), result) })
                }
    }

    /**
     * 會員個人設定-查詢
     */
    fun getMemberPersonalSetting(req: GetMemberPersonalSettingReq) {
        // Unlike most loaders, the error and data halves are handled inline in the pipe callback
        // rather than posted. Status codes are dispatched and the cache is written on whichever
        // thread runs that callback.
        val session= this.wrapper.session
        val promise: Promise<ErrorResp, Throwable, Void>
        promise = apiCommon.ApiGetMemberPersonalSetting(req)
            .pipe(DonePipe<Pair<ErrorResp, DataResp<GetMemberPersonalSettingResp>>, ErrorResp, Throwable, Void> { dataRespPair ->
            if (null != dataRespPair.first) {
                // SC1003 clears the page and credit card news by passing null, and SC1002 and
                // SC2001 are only logged as an ApiResponseException. Any other code goes to
                // KuHelper.onApiStatusCode with the fragment, which may be null. The !! is covered
                // by the null check above.
                when (StatusCode.getEnum(dataRespPair.first!!.getError().getCode())) {
                    StatusCode.SC1003 -> {
                        fragment()?.updatePageRevealableAndCreditCardNews(null)
                    }
                    StatusCode.SC1002, StatusCode.SC2001 -> {
                        Report.addApiFailureLog(ApiFailure.ApiGetMemberPersonalSetting.getName(),
                                ApiResponseException("ApiError",dataRespPair.first))
                    }
                    else -> {
                        KuHelper.onApiStatusCode(dataRespPair.first!!, fragment())
                    }
                }
            }
            if (null != dataRespPair.second) {
                // The payload is stored under MemberPersonalSettingForRebate, a key separate from
                // the API name keys used by the other loaders.
                KuCache.getInstance().tag().put( R.string.MemberPersonalSettingForRebate,
                        dataRespPair.second!!.data)
            }
                // As in the other loaders, the error half becomes the piped promise that is
                // appended to withdrawalsList.
                BasePresenter.ApiDefaultPromise().promise(dataRespPair.first)

        }).fail { result ->
            Report.addApiFailureLog(ApiFailure.ApiGetMemberPersonalSetting.getName(), result)
            //取得會員個人設定-失敗
            runOnMainThreadInLifecycle(
                    WithdrawalsRebateFragmentPresenterGetMemberPersonalSettingPromiseClosure2x1(this),
                    session
            )
        }

        withdrawalsList?.add(promise)
    }

    /**
     * 取得泱策略出款設定
     */
    fun getWithdrawalsRebateWithdrawalsSetting() {
        // Handling here is mixed. The error half is posted with only the ErrorResp, while the data
        // half is cached inline under WithdrawalRebateSetting without a post.
        val session= this.wrapper.session
        val promise: Promise<ErrorResp, Throwable, Void>
        promise = apiWithdrawal.ApiGetRebateWithdrawalSetting()
            .pipe(DonePipe<Pair<ErrorResp, DataResp<GetRebateWithdrawalSettingResp>>, ErrorResp, Throwable, Void> { dataRespPair ->
            if (null != dataRespPair.first) {
                runOnMainThreadInLifecycle(
                    WithdrawalsRebateFragmentPresenterGetWithdrawalsRebateWithdrawalsSettingPromiseClosure1x1x1(this,dataRespPair.first),
                    session
                )
            }
            if (null != dataRespPair.second) {
                KuCache.getInstance().tag().put( R.string.WithdrawalRebateSetting,
                        dataRespPair.second!!.data)
            }
                BasePresenter.ApiDefaultPromise().promise(dataRespPair.first)

        }).fail { result ->
            Report.addApiFailureLog(ApiFailure.ApiGetRebateWithdrawalSetting.getName(), result)

            // The failure is logged before this post, and the posted closure receives only the
            // presenter, not the error.
            runOnMainThreadInLifecycle(
                    WithdrawalsRebateFragmentPresenterGetWithdrawalsRebateWithdrawalsSettingPromiseClosure2x1(this),
                    session
            )
        }

        withdrawalsList?.add(promise)

    }

    /**
     * 新建泱策略出款申請單
     */
    fun createMemberWithdrawalLogRebate(req: CreateMemberWithdrawalLogRebateReq) {
        // Success posts a closure with the response pair and the session. Failure calls
        // onTaskFailure directly with the fragment, without posting.
        val session= this.wrapper.session
        apiWithdrawal.ApiCreateMemberWithdrawalLogRebate(req).done { dataRespPair->
            runOnMainThreadInLifecycle(
                    WithdrawalsRebateFragmentPresenterCreateMemberWithdrawalLogRebateClosure1x1(dataRespPair,this),session)
        }.fail {
            KuHelper.onTaskFailure(ApiFailure.ApiCreateMemberWithdrawalLogRebate,it,fragment())
        }
    }

    /**
     * 取得泱策略出款單
     */
    fun getMemberWithdrawalLogRebate() {
        val session= this.wrapper.session
        // The loading dialog is dismissed before the request is sent, not when it returns.
        KuDialogHelper.dismissLoadingDialog()
        apiWithdrawal.ApiGetMemberWithdrawalLogRebate().done {
            if (it.first != null) {
                // An error half posts its closure. The data half is handed straight to the
                // fragment from the done callback without posting, and a pair carrying both does
                // both.
                runOnMainThreadInLifecycle(WithdrawalsRebateFragmentPresenterGetMemberWithdrawalLogRebateClosure1x1x1(this,it.first), session)
            }
            run {
                if (it.second != null) {
                    //取得等待中的出款單-成功
                    fragment()?.getMemberWithdrawalLogRebate(it.second!!.data)
                }
            }
        }.fail {
            // Failure goes to onTaskFailure directly with the fragment, without a post or a
            // session.
            KuHelper.onTaskFailure(ApiFailure.ApiGetMemberWithdrawalLogRebate,it,fragment())
        }

    }
}
