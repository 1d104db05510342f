/*
 * Loads the data a deposit screen needs and answers the screen's follow-up lookups for single
 * deposit records. start() clears a shared promise list, shows a loading dialog and fires a batch
 * of requests. Most of these requests cache their result in the KuCache tag store, keyed by a
 * string resource id, and add their piped promise to depositDataList. getDepositData then waits on
 * the whole list and posts one combined outcome to the fragment. The per-record methods stay
 * outside that list and pass a list position through to fragment closures.
 */
package net.ku.ku.activity.deposit

import androidx.core.util.Pair
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.deposit.fragment.DepositFragment
import net.ku.ku.activity.main.KuCache
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.BankCodeInfoListReq
import net.ku.ku.data.api.request.BulletinReq
import net.ku.ku.data.api.request.GetBranchInfoByBankBranchIDReq
import net.ku.ku.data.api.request.GetMemberDepositLogAccountBookReq
import net.ku.ku.data.api.request.GetMemberDepositLogOnlinePayByAccountIDReq
import net.ku.ku.data.api.response.BankCodeInfoListResp
import net.ku.ku.data.api.response.CheckQRCodeOrderReq
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetAmountDisplayMemberGlobalDepositSettingResp
import net.ku.ku.data.api.response.GetBankAccountLengthSettingResp
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp
import net.ku.ku.data.api.response.GetDepositBounsSettingAllResp
import net.ku.ku.data.api.response.GetMemberDepositInfoByAccountIDResp
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp
import net.ku.ku.data.api.response.GetMemberGlobalWithdrawalLevelSettingRespKt
import net.ku.ku.data.api.response.GetRebateDepositSettingResp
import net.ku.ku.data.api.response.MemberCashFlowLimitResp
import net.ku.ku.data.api.response.MemberGlobalDepositSettingBonusResp
import net.ku.ku.data.api.response.RevealableNewsResp
import net.ku.ku.data.api.response.SuccessGetOnlinePayLogResp
import net.ku.ku.data.api.response.WithdrawalBankInfoResp
import net.ku.ku.exception.ApiResponseException
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.Report
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode
import org.jdeferred2.DonePipe
import org.jdeferred2.Promise
import org.jdeferred2.impl.DefaultDeferredManager

//入款FragmentPresenter
class DepositFragmentPresenter(
    fragment: DepositFragment
) : FragmentPresenter<DepositFragment>(fragment) {
    /**
     * Default model shared by every API wrapper below.
     */
    private val baseModel = BaseModel()
    /**
     * Same model type built on MxOkHttp.clientByLong. Only apiAuthorize receives it, as its third
     * argument.
     */
    private val baseModel4TP = BaseModel(MxOkHttp.clientByLong)

    /**
     * Used only by getPageRevealableNews.
     */
    private val apiAnnouncement = BasePresenter.ApiAnnouncement(baseModel)
    /**
     * The language code is read from resources once, when the presenter is built. This wrapper is
     * used only by getMemberInfoByDepositVerify.
     */
    private val apiMemberInfo = BasePresenter.ApiMemberInfo(
        baseModel,
        AppApplication.applicationContext.getString(R.string.LanguageCode)
    )
    /**
     * Used only by getCompetenceAppConfig. It is the one wrapper that gets both models.
     */
    private val apiAuthorize = BasePresenter.ApiAuthorize(
        baseModel,
        AppApplication.applicationContext.getString(R.string.LanguageCode),
        baseModel4TP
    )
    /**
     * Serves the bonus, deposit-info, rebate, QR-order and per-record deposit log requests.
     */
    private val apiDeposit = BasePresenter.ApiDeposit(baseModel)
    /**
     * Serves the bank lists, level-type limits, upload setting, amount display and branch lookup.
     */
    private val apiCommon = BasePresenter.ApiCommon(baseModel)
    /**
     * Used only by getMemberWithdrawalBankInfoByAccountID.
     */
    private val apiWithdrawal = BasePresenter.ApiWithdrawal(baseModel)
    /**
     * Promises that start() waits on together before the combined result is
     * handed to the fragment.
     */
    private val depositDataList = ArrayList<Promise<ErrorResp, Throwable, Void>>()

    /**
     * Chooses which bonus-setting request runs next from the boolean the server returns. The whole
     * chain is kept as one entry in depositDataList.
     */
    private fun getIsNewDeposit() {
        // Read before the request is sent, so every later post carries the session that was
        // current when the call began. The same pattern repeats in each handler below.
        val sessionKey = wrapper.session
        apiDeposit.ApiGetIsNewDeposit()
            .pipe(DonePipe<Pair<ErrorResp, DataResp<Boolean>>, ErrorResp, Throwable, Void> { getIsNewDepositResult ->
                getIsNewDepositResult.first?.let {
                    // An error part is reported but does not stop the pipe. A response may carry
                    // both an error part and a data part.
                    runOnMainThreadInLifecycle({ fragment()?.getDataError(it) }, sessionKey)
                }

                getIsNewDepositResult.second?.also {
                    // The flag is cached before branching, so other readers of the tag store see
                    // the same value that picked the branch.
                    KuCache.getInstance().tag().put(R.string.ApiGetIsNewDeposit, it.data)

                    // Returning the follow-up promise from the pipe means the listed promise
                    // settles only after the second request. For example, data true leads to
                    // getMemberGlobalDepositSettingBonus, and false leads to
                    // getMemberDepositBonusSettingBackendAll.
                    return@DonePipe if (it.data) {
                        getMemberGlobalDepositSettingBonus()
                    } else {
                        getMemberDepositBonusSettingBackendAll()
                    }
                }

                // Reached only when there is no data part. The promise is then built from the
                // error part alone, as in the other pipes here.
                return@DonePipe BasePresenter.ApiDefaultPromise().promise(getIsNewDepositResult.first)
            }).fail {
                // A thrown failure is logged by its ApiFailure name and reported to the fragment
                // with a null error. All listed fetches handle failures this way.
                Report.addApiFailureLog(ApiFailure.ApiGetIsNewDeposit.getName(), it)
                runOnMainThreadInLifecycle({ fragment()?.getDataError(null) }, sessionKey)
            }
            .also { depositDataList.add(it) }
    }

    /**
     * Caches the member's deposit info. Unlike getIsNewDeposit, it has no follow-up request.
     */
    private fun getMemberDepositInfoByAccountID() {
        val sessionKey = wrapper.session
        apiDeposit.ApiGetMemberDepositInfoByAccountID()
            .pipe(DonePipe<Pair<ErrorResp, DataResp<GetMemberDepositInfoByAccountIDResp>>, ErrorResp, Throwable, Void> { getMemberDepositInfoByAccountIDResult ->
                getMemberDepositInfoByAccountIDResult.first?.let {
                    runOnMainThreadInLifecycle({ fragment()?.getDataError(it) }, sessionKey)
                }
                getMemberDepositInfoByAccountIDResult.second?.also {
                    // Stored under the tag key named after the request.
                    KuCache.getInstance().tag().put(R.string.ApiGetMemberDepositInfoByAccountID, it.data)
                }
                // This value is the last expression of the lambda, so it becomes the pipe's
                // result.
                BasePresenter.ApiDefaultPromise().promise(getMemberDepositInfoByAccountIDResult.first)
            }).fail {
                Report.addApiFailureLog(ApiFailure.ApiGetMemberDepositInfoByAccountID.getName(), it)
                runOnMainThreadInLifecycle({ fragment()?.getDataError(null) }, sessionKey)
            }
            .also { depositDataList.add(it) }
    }

    /**
     * Called only from getIsNewDeposit when the flag is true. It does not add itself to
     * depositDataList, because the caller's pipe returns this promise.
     */
    private fun getMemberGlobalDepositSettingBonus(): Promise<ErrorResp, Throwable, Void> {
        val sessionKey = wrapper.session
        return apiDeposit.ApiGetMemberGlobalDepositSettingBonus().pipe(DonePipe<Pair<ErrorResp, DataResp<List<MemberGlobalDepositSettingBonusResp>>>, ErrorResp, Throwable, Void> {
            it.first?.let { depositMsg ->
                runOnMainThreadInLifecycle({ fragment()?.getDataError(depositMsg) }, sessionKey)
            }
            // Caches the bonus setting list when a data part is present.
            it.second?.also { getMemberGlobalDepositSettingBonusResp ->
                KuCache.getInstance().tag()
                    .put(R.string.ApiGetMemberGlobalDepositSettingBonus, getMemberGlobalDepositSettingBonusResp.data)
            }
            BasePresenter.ApiDefaultPromise().promise(it.first)
        }).fail {
            // The fail handler is attached before the promise is returned. Failures are therefore
            // logged and reported even though the caller also chains on the promise.
            Report.addApiFailureLog(ApiFailure.ApiGetMemberGlobalDepositSettingBonus.getName(), it)
            runOnMainThreadInLifecycle({ fragment()?.getDataError(null) }, sessionKey)
        }
    }

    /**
     * Fetches the deposit limit settings for the member's level type and caches the list.
     */
    private fun getDepositLimit() {
        val sessionKey = wrapper.session
        apiCommon.ApiGetMemberGlobalDepositLevelTypeSettingByLevelType()
            .pipe(DonePipe<Pair<ErrorResp, DataResp<List<MemberCashFlowLimitResp>>>, ErrorResp, Throwable, Void> {
                it.first?.let { runOnMainThreadInLifecycle({ fragment()?.getDataError(it) }, sessionKey) }

                it.second?.also { getDepositLimitResp ->
                    KuCache.getInstance().tag()
                        .put(R.string.ApiGetMemberGlobalDepositLevelTypeSettingByLevelType, getDepositLimitResp.data)
                }

                BasePresenter.ApiDefaultPromise().promise(it.first)
            }).fail { throwable ->
                Report.addApiFailureLog(ApiFailure.ApiGetMemberGlobalDepositLevelTypeSettingByLevelType.getName(), throwable)
                runOnMainThreadInLifecycle({ fragment()?.getDataError(null) }, sessionKey)
            }
            .also { depositDataList.add(it) }
    }

    /**
     * Called only when the flag from getIsNewDeposit is false. It stores through
     * KuCache.updateGetMemberGlobalDepositSettingBonus rather than through a tag key.
     */
    private fun getMemberDepositBonusSettingBackendAll(): Promise<ErrorResp, Throwable, Void> {
        val sessionKey = wrapper.session
        return apiDeposit.ApiGetMemberDepositBonusSettingBackendAll()
            .pipe(DonePipe<Pair<ErrorResp, DataResp<GetDepositBounsSettingAllResp>>, ErrorResp, Throwable, Void> {
                it.first?.let { runOnMainThreadInLifecycle({ fragment()?.getDataError(it) }, sessionKey) }

                it.second?.also { depositBonusSetting ->
                    KuCache.getInstance().updateGetMemberGlobalDepositSettingBonus(depositBonusSetting.data)
                }
                BasePresenter.ApiDefaultPromise().promise(it.first)
            }).fail { throwable ->
                Report.addApiFailureLog(ApiFailure.ApiGetMemberDepositBonusSettingBackendAll.getName(), throwable)
                runOnMainThreadInLifecycle({ fragment()?.getDataError(null) }, sessionKey)
            }
    }

    /**
     * Fetches the member's personal bonus flag and caches the boolean.
     */
    private fun getBonusSettingPersonal() {
        val sessionKey = wrapper.session
        apiDeposit.ApiGetMemberDepositBonusSettingBackendPersonal()
            .pipe(DonePipe<Pair<ErrorResp, DataResp<Boolean>>, ErrorResp, Throwable, Void> {
                it.first?.let { runOnMainThreadInLifecycle({ fragment()?.getDataError(it) }, sessionKey) }

                it.second?.also { getBonusSettingPersonalResp ->
                    KuCache.getInstance().tag()
                        .put(R.string.ApiGetMemberDepositBonusSettingBackendPersonal, getBonusSettingPersonalResp.data)
                }

                BasePresenter.ApiDefaultPromise().promise(it.first)
            }).fail { throwable ->
                Report.addApiFailureLog(ApiFailure.ApiGetMemberDepositBonusSettingBackendPersonal.getName(), throwable)
                runOnMainThreadInLifecycle({ fragment()?.getDataError(null) }, sessionKey)
            }
            .also { depositDataList.add(it) }
    }

    private fun getBankCodeInfoListByLanguage() {
        // Built from the CountryID integer resource and the LanguageCode string resource.
        // getWithdrawalBankCodeInfoList builds an identical request but calls a different endpoint
        // and uses a different cache key.
        val bankCodeInfoListReq = BankCodeInfoListReq(
            AppApplication.applicationContext.resources.getInteger(R.integer.CountryID),
            AppApplication.applicationContext.getString(R.string.LanguageCode)
        )
        val sessionKey = wrapper.session
        apiCommon.ApiGetBankCodeInfoList(bankCodeInfoListReq)
            .pipe(DonePipe<Pair<ErrorResp, DataResp<List<BankCodeInfoListResp>>>, ErrorResp, Throwable, Void> {
                it.first?.let { runOnMainThreadInLifecycle({ fragment()?.getDataError(it) }, sessionKey) }

                // The bank code list is cached under its own key. The withdrawal variant keeps a
                // separate list.
                it.second?.also { bankCodeInfoListResp ->
                    KuCache.getInstance().tag().put(R.string.ApiGetBankCodeInfoList, bankCodeInfoListResp.data)
                }

                BasePresenter.ApiDefaultPromise().promise(it.first)
            }).fail { throwable ->
                Report.addApiFailureLog(ApiFailure.ApiGetBankCodeInfoList.getName(), throwable)
                runOnMainThreadInLifecycle({ fragment()?.getDataError(null) }, sessionKey)
            }
            .also { depositDataList.add(it) }
    }

    /**
     * Public, yet it appends to depositDataList like the private fetches. Only getDepositData
     * reads that list.
     */
    fun getCompetenceAppConfig() {
        val sessionKey = wrapper.session
        apiAuthorize.ApiGetCompetenceAppConfig()
            .pipe(DonePipe<Pair<ErrorResp, DataResp<GetCompetenceAppConfigResp>>, ErrorResp, Throwable, Void> {
                it.first?.let { runOnMainThreadInLifecycle({ fragment()?.getDataError(it) }, sessionKey) }

                // Stored through updateCompetenceAppConfig rather than a tag key.
                it.second?.also { getCompetenceAppConfigResp ->
                    KuCache.getInstance().updateCompetenceAppConfig(getCompetenceAppConfigResp.data)
                }

                BasePresenter.ApiDefaultPromise().promise(it.first)
            }).fail { throwable ->
                Report.addApiFailureLog(ApiFailure.ApiGetCompetenceAppConfig.getName(), throwable)
                runOnMainThreadInLifecycle({ fragment()?.getDataError(null) }, sessionKey)
            }
            .also { depositDataList.add(it) }
    }

    /**
     * The order of steps matters. The list is cleared first, so promises from an earlier run are
     * not waited on again. getDepositData comes last, so every fetch above has added its promise
     * before the combined wait starts.
     */
    fun start() {
        depositDataList.clear()
        // Shown here, but this method never dismisses it.
        KuDialogHelper.showLoadingDialog()
        getMemberWithdrawalBankInfoByAccountID()
        getWithdrawalBankCodeInfoList()
        getBonusSettingPersonal()
        getDepositLimit()
        getBankCodeInfoListByLanguage()
        getCompetenceAppConfig()
        // getUploadSetting and getPageRevealableNews do not join depositDataList. The combined
        // result can therefore arrive before either of them finishes.
        getUploadSetting()
        getMemberGlobalWithdrawalLevelTypeSettingByLevelType()
        getAmountDisplayMemberGlobalDepositSetting()
        getIsNewDeposit()
        getMemberDepositInfoByAccountID()
        // The category list holds a single entry, CATEGORY_WEB_BANK. The level type comes from
        // KuCache.
        ArrayList<Int>().apply {
            add(BulletinReq.CATEGORY_WEB_BANK)
            getPageRevealableNews(this,KuCache.getInstance().levelType)
        }
        getRebateDepositSetting()
        // Must stay after every call that adds to depositDataList.
        getDepositData()
    }

    /**
     * The cache write is posted to the main thread under the session key. Fetches such as
     * getDepositLimit instead write directly inside the pipe.
     */
    private fun getMemberWithdrawalBankInfoByAccountID() {
        val sessionKey = wrapper.session
        apiWithdrawal.ApiGetMemberWithdrawalBankInfoByAccountID()
            .pipe(DonePipe<Pair<ErrorResp, DataResp<List<WithdrawalBankInfoResp>>>, ErrorResp, Throwable, Void> {
                it.first?.let { runOnMainThreadInLifecycle({ fragment()?.getDataError(it) }, sessionKey) }
                it.second?.also { getMemberWithdrawalBankInfoByAccountIDResp ->
                    runOnMainThreadInLifecycle({
                        KuCache.getInstance().tag()
                            .put(
                                R.string.ApiGetMemberWithdrawalBankInfoByAccountID,
                                getMemberWithdrawalBankInfoByAccountIDResp.data
                            )
                    }, sessionKey)
                }
                BasePresenter.ApiDefaultPromise().promise(it.first)
            }).fail { throwable ->
                runOnMainThreadInLifecycle({
                    // Logging sits inside the posted block, together with the error report.
                    Report.addApiFailureLog(ApiFailure.ApiGetMemberWithdrawalBankInfoByAccountID.getName(), throwable)
                    fragment()?.getDataError(null)
                }, sessionKey)
            }
            .also { depositDataList.add(it) }
    }

    //取得會員現行有效提款設定銀行
    fun getWithdrawalBankCodeInfoList() {
        val sessionKey = wrapper.session
        // Same country and language request as getBankCodeInfoListByLanguage.
        val bankCodeInfoListReq = BankCodeInfoListReq(
            AppApplication.applicationContext.resources.getInteger(R.integer.CountryID),
            AppApplication.applicationContext.getString(R.string.LanguageCode)
        )

        // Follows the same posting pattern as getMemberWithdrawalBankInfoByAccountID: the cache
        // write and the failure log both go through the main-thread post.
        apiCommon.ApiGetWithdrawalBankCodeInfoList(bankCodeInfoListReq)
            .pipe(DonePipe<Pair<ErrorResp, DataResp<List<BankCodeInfoListResp>>>, ErrorResp, Throwable, Void> {
                it.first?.let { dataErrorMsg ->
                    runOnMainThreadInLifecycle({ fragment()?.getDataError(dataErrorMsg) }, sessionKey)
                }

                it.second?.also { getWithdrawalBankCodeInfoListResp ->
                    runOnMainThreadInLifecycle({
                        // Kept under a separate key from the deposit bank code list.
                        KuCache.getInstance().tag()
                            .put(
                                R.string.ApiGetWithdrawalBankCodeInfoList,
                                getWithdrawalBankCodeInfoListResp.data
                            )
                    }, sessionKey)
                }

                // Joins the combined wait like the other listed fetches.
                BasePresenter.ApiDefaultPromise().promise(it.first)
            })
            .fail { throwable ->
                runOnMainThreadInLifecycle({
                    Report.addApiFailureLog(ApiFailure.ApiGetWithdrawalBankCodeInfoList.getName(), throwable)
                    fragment()?.getDataError(null)
                }, sessionKey)
            }
            .also { depositDataList.add(it) }
    }

    //取得各銀行帳號長度
    private fun bankAccountLengthSettingDone(pair: Pair<ErrorResp?, DataResp<List<GetBankAccountLengthSettingResp?>?>?>) {
        // Does nothing when the data part is absent. An empty list still stores an empty map.
        if (pair.second != null) {
            // The map is sized to the list length, or 0 when the list is null.
            val map = HashMap<String, GetBankAccountLengthSettingResp>(
                pair.second?.data?.size ?: 0
            )
            pair.second?.data?.let { list ->
                list.forEach {
                    // Null entries are skipped.
                    if (it != null) {
                        // Keyed by bankCode, so a repeated code keeps the last entry. For example,
                        // entries A, B, A2 that share A's code store A2 under that code.
                        map[it.bankCode] = it
                    }
                }
                // The whole map is stored once, after the loop finishes.
                KuCache.getInstance().tag().put(R.string.ApiGetBankAccountLengthSetting, map)
            }
        }
    }

    /**
     * Posted without a session key, unlike the other handlers, and only logs.
     */
    private fun bankAccountLengthSettingFail(e: Throwable) {
        runOnMainThreadInLifecycle({
            Report.addApiFailureLog(ApiFailure.ApiGetBankAccountLengthSetting.getName(), e)
        })
    }

    /**
     * Not part of start()'s batch and not added to depositDataList. It uses done rather than pipe,
     * so there is no promise for anyone to wait on.
     */
    fun getMemberInfoByDepositVerify() {
        val sessionKey = wrapper.session
        apiMemberInfo.ApiGetMemberInfoByDepositVerify().done {
            if (it.first != null) {
                runOnMainThreadInLifecycle({ fragment()?.getDataError(it.first) }, sessionKey)
            }

            if (it.second != null) {
                // The data part is handed to the fragment. Any error part has already been
                // reported by the check above.
                runOnMainThreadInLifecycle(DepositFragmentPresenterGetMemberInfoByDepositVerifyClosure1x2x1(it.second!!, this), sessionKey)
            }
        }.fail {
            // A thrown failure is logged and reported with a null error.
            Report.addApiFailureLog(ApiFailure.ApiGetMemberInfoByDepositVerify.getName(), it)
            runOnMainThreadInLifecycle({ fragment()?.getDataError(null) }, sessionKey)
        }
    }

    /**
     * The manager runs on the executor from JobManager.getService(). Both outcomes are posted back
     * to the main thread under the session key.
     */
    private fun getDepositData() {
        val manager = DefaultDeferredManager(JobManager.getService())
        val sessionKey = wrapper.session
        // The combined done fires only when every collected promise resolves; the first rejection
        // triggers the failure closure, even if other requests are still running.
        manager.`when`(depositDataList)
            .done {
                // Only the presenter is passed. The listed fetches have already written their
                // results into KuCache.
                runOnMainThreadInLifecycle(DepositFragmentPresenterGetDepositDataClosure1x1(this), sessionKey)
            }.fail {
                // The rejection value is handed to the fragment closure.
                runOnMainThreadInLifecycle(DepositFragmentPresenterGetDepositDataClosure2x1(it, this), sessionKey)
            }
    }

    /**
     * 取得所有可見的公告
     */
    private fun getPageRevealableNews(categoryList: ArrayList<Int>, level: Int) {
        // The request holds the category list and the language code.
        val request = BulletinReq(
            categoryList,
            AppApplication.applicationContext.getString(R.string.LanguageCode)
        )
        val sessionKey = wrapper.session
        // Starts empty. The same list is passed to both the retry and the
        // result closures, so they can fill it and reuse it.
        val revealableNewsRespList = ArrayList<RevealableNewsResp>()

        // Neither this request nor its error handling joins depositDataList.
        apiAnnouncement.ApiGetRevealableNewsByMultipleCondition(request)
            .done { response ->
                response.first?.also { error ->
                    KuHelper.onApiStatusCode(error, fragment()) {
                        // The lambda returns true for the three codes it handles itself and false
                        // for any other code. What happens to those other codes is decided inside
                        // onApiStatusCode.
                        when (StatusCode.getEnum(it.error.code)) {
                            // SC1003 posts the closure that receives the shared, still-empty list.
                            StatusCode.SC1003 -> {
                                runOnMainThreadInLifecycle(DepositFragmentPresenterGetPageRevealableNewsClosure1x1x1x1(this, revealableNewsRespList), sessionKey)
                                return@onApiStatusCode true
                            }
                            // SC1002 and SC2001 are only logged, with the error wrapped in an
                            // ApiResponseException. Nothing is shown to the user.
                            StatusCode.SC1002, StatusCode.SC2001 -> {
                                Report.addApiFailureLog(
                                    ApiFailure.ApiGetRevealableNewsByMultipleCondition.getName(),
                                    ApiResponseException("ApiError", error)
                                )
                                return@onApiStatusCode true
                            }
                            else -> return@onApiStatusCode false
                        }
                    }
                }

                // The data part is posted together with the same shared list.
                response.second?.also { datas ->
                    runOnMainThreadInLifecycle(DepositFragmentPresenterGetPageRevealableNewsClosure1x2x1(datas, revealableNewsRespList, this), sessionKey)
                }
            }
            .fail {
                // A thrown failure is only logged. No error reaches the fragment.
                Report.addApiFailureLog(ApiFailure.ApiGetRevealableNewsByCondition.getName(), it)
            }
    }

    /**
     * 取得稽核紀錄上傳功能設定值
     */
    private fun getUploadSetting() {
        // Not in depositDataList. Its result goes through updateUploadSetting, and failures go
        // through KuHelper.onTaskFailure rather than getDataError.
        val sessionKey = wrapper.session
        apiCommon.ApiGetTransactionRecordUploadSetting().done { response ->
            response.first?.also {
                // Error parts still go to getDataError, like in the listed fetches.
                runOnMainThreadInLifecycle({ fragment()?.getDataError(it) }, sessionKey)
            }
            response.second?.also {
                KuCache.getInstance().updateUploadSetting(it.data)
            }
        }.fail {
            KuHelper.onTaskFailure(ApiFailure.ApiGetTransactionRecordUploadSetting, it, fragment())
        }
    }

    /** 查詢指定會員線上支付紀錄 **/
    fun getMemberDepositLogOnlinePayByAccountID(depositType: Int, position: Int) {
        val sessionKey = wrapper.session
        // The request carries only the deposit type. The position is kept for the fragment
        // callbacks.
        val request = GetMemberDepositLogOnlinePayByAccountIDReq(depositType)

        apiDeposit.ApiGetMemberDepositLogOnlinePayByAccountID(request)
            .done { response ->
                response.first?.also {
                    // SC1002, SC1010 and SC1011 are passed over silently. Any other code goes to
                    // onApiStatusCode.
                    val status = StatusCode.getEnum(it.error.code)
                    if (!(status == StatusCode.SC1002 ||
                                status == StatusCode.SC1010 ||
                                status == StatusCode.SC1011)
                    ) {
                        KuHelper.onApiStatusCode(it, fragment())
                    }
                }

                // With data present, the delete-times request runs with the same depositType and
                // position. With no data part, or with null data, the fragment gets the
                // position-only closure.
                response.second?.data?.also { successGetOnlinePayLogResp ->
                    getMemberDepositDeleteTimesInfo(successGetOnlinePayLogResp, position, depositType)
                } ?: run {
                    runOnMainThreadInLifecycle(DepositFragmentPresenterGetMemberDepositLogOnlinePayByAccountIDClosure1x3(this, position), sessionKey)
                }
            }.fail {
                // Thrown failures go to onTaskFailure, which receives the fragment.
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberDepositLogOnlinePayByAccountID, it, fragment())
            }
    }

    /**
     * A second request sent only after the log succeeds. Both results reach the fragment together,
     * so the fragment always gets both.
     */
    private fun getMemberDepositDeleteTimesInfo(successGetOnlinePayLogResp: SuccessGetOnlinePayLogResp, position: Int, depositType: Int) {
        val sessionKey = wrapper.session
        // Uses the same request class and depositType as the log request.
        val request = GetMemberDepositLogOnlinePayByAccountIDReq(depositType)
        apiDeposit.ApiGetMemberDepositDeleteTimesInfo(request)
            .done { response ->
                response.first?. also {
                    // Errors here are passed to onApiStatusCode with no code filtering.
                    KuHelper.onApiStatusCode(it, fragment())
                }
                // If no data part arrives, nothing is posted for this position.
                response.second?.also {
                    runOnMainThreadInLifecycle(DepositFragmentPresenterGetMemberDepositDeleteTimesInfoClosure1x2x1(this, successGetOnlinePayLogResp, it, position, depositType), sessionKey)
                }
            }.fail {
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberDepositDeleteTimesInfo, it, fragment())
            }
    }

    /** 查詢入款稽核科目 **/
    fun getMemberDepositLogAccountBookByAccountID(
        getMemberDepositLogAccountBookReq: GetMemberDepositLogAccountBookReq,
        position: Int
    ) {
        val sessionKey = wrapper.session

        // The request object comes from the caller unchanged.
        apiDeposit.ApiGetMemberDepositLogAccountBookByAccountID(getMemberDepositLogAccountBookReq)
            .done { response ->
                response.first?.also {
                    // An error is handled by onApiStatusCode and also posted with the position, so
                    // the fragment learns which row's lookup failed.
                    KuHelper.onApiStatusCode(it, fragment())
                    runOnMainThreadInLifecycle(DepositFragmentPresenterGetMemberDepositLogAccountBookByAccountIDClosure1x1x1(this, position), sessionKey)
                }
                // The data part is posted with the same position.
                response.second?.also { resp ->
                    runOnMainThreadInLifecycle(DepositFragmentPresenterGetMemberDepositLogAccountBookByAccountIDClosure1x2x1(resp, this, position), sessionKey)
                }
            }.fail {
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberDepositLogAccountBookByAccountID, it, fragment())
            }
    }

    fun getMemberDepositLogRebate(position: Int) {
        val sessionKey = wrapper.session
        // Dismisses any loading dialog before sending. This method does not show one.
        KuDialogHelper.dismissLoadingDialog()

        apiDeposit.ApiGetMemberDepositLogRebate()
            .done { getMemberDepositLogRebateResult ->
                getMemberDepositLogRebateResult.first?.let {
                    // Error parts go to getDataError rather than onApiStatusCode.
                    runOnMainThreadInLifecycle({ fragment()?.getDataError(it) }, sessionKey)
                }
                // The response and the position are handed to the fragment closure.
                getMemberDepositLogRebateResult.second?.also { getMemberDepositLogRebateResp ->
                    runOnMainThreadInLifecycle(DepositFragmentPresenterGetMemberDepositLogRebateClosure1x2x1(this, getMemberDepositLogRebateResp, position), sessionKey)
                }
            }.fail {
                KuHelper.onTaskFailure(ApiFailure.ApiGetMemberDepositLogRebate, it, fragment())
            }
    }

    fun checkQRCodeOrder(req: CheckQRCodeOrderReq, position: Int) {
        // Shows the loading dialog. This method itself never dismisses it.
        KuDialogHelper.showLoadingDialog()
        val sessionKey = wrapper.session

        apiDeposit.ApiCheckQRCodeOrder(req)
            .done { checkQRCodeOrderResult ->
                checkQRCodeOrderResult.first?.let {
                    // Errors are reported through getDataError.
                    runOnMainThreadInLifecycle({ fragment()?.getDataError(it) }, sessionKey)
                }
                // The order response and the position are passed on together.
                checkQRCodeOrderResult.second?.also { qrCodeOrderResponse ->
                    runOnMainThreadInLifecycle(DepositFragmentPresenterCheckQRCodeOrderClosure1x2x1(this, qrCodeOrderResponse, position), sessionKey)
                }
            }.fail {
                KuHelper.onTaskFailure(ApiFailure.ApiCheckQRCodeOrder, it, fragment())
            }
    }

    fun getBranchName(resp: GetMemberDepositLogAccountBookResp, position: Int) {
        // The branch ID comes from the account-book response, which is passed on to
        // the fragment together with the branch result.
        val request = GetBranchInfoByBankBranchIDReq(
            resp.payeeBankBranchID,
            AppApplication.applicationContext.getString(R.string.LanguageCode)
        )
        val sessionKey = wrapper.session

        // Errors go only to onApiStatusCode, so no position-specific closure is posted for them.
        apiCommon.ApiGetBranchInfoByBankBranchID(request)
            .done { getBranchInfoByBankBranchIDResult ->
                getBranchInfoByBankBranchIDResult.first?.also {
                    KuHelper.onApiStatusCode(it, fragment())
                }
                // The fragment gets the account-book response, the branch response and the
                // position in one closure.
                getBranchInfoByBankBranchIDResult.second?.also { branchInfoByBankBranchIDResponse ->
                    runOnMainThreadInLifecycle(DepositFragmentPresenterGetBranchNameClosure1x2x1(this, resp, branchInfoByBankBranchIDResponse, position), sessionKey)
                }
            }.fail {
                KuHelper.onTaskFailure(ApiFailure.ApiGetBranchInfoByBankBranchID, it, fragment())
            }
    }

    /** 取得出款設定方案 **/
    fun getMemberGlobalWithdrawalLevelTypeSettingByLevelType() {
        val sessionKey = wrapper.session

        // Fetches the withdrawal level-type settings and joins the combined wait.
        apiCommon.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType()
            .pipe(DonePipe<Pair<ErrorResp, DataResp<List<GetMemberGlobalWithdrawalLevelSettingRespKt>>>, ErrorResp, Throwable, Void> {
                if (it.first != null) {
                    runOnMainThreadInLifecycle({ fragment()?.getDataError(it.first) }, sessionKey)
                }

                if (it.second != null) {
                    // The cache write is posted to the main thread. Inside the posted block, the
                    // data part is read from the captured pair.
                    runOnMainThreadInLifecycle({
                        KuCache.getInstance().tag().put(
                            R.string.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType,
                            it.second!!.data
                        )
                    }, sessionKey)
                }
                BasePresenter.ApiDefaultPromise().promise(it.first)
            })
            .fail {
                runOnMainThreadInLifecycle({
                    // Logging and the null-error report run inside the same posted block.
                    Report.addApiFailureLog(ApiFailure.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType.getName(), it)
                    fragment()?.getDataError(null)
                }, sessionKey)
            }
            .also {
                depositDataList.add(it)
            }
    }

    /** 取得金額顯示單位 **/
    fun getAmountDisplayMemberGlobalDepositSetting() {
        val sessionKey = wrapper.session

        // Fetches the amount display unit settings and joins the combined wait.
        apiCommon.ApiGetAmountDisplayMemberGlobalDepositSetting()
            .pipe(DonePipe<Pair<ErrorResp, DataResp<List<GetAmountDisplayMemberGlobalDepositSettingResp>>>, ErrorResp, Throwable, Void> {
                it.first?.let { mPair ->
                    runOnMainThreadInLifecycle({ fragment()?.getDataError(mPair) }, sessionKey)
                }

                it.second?.also { response ->
                    runOnMainThreadInLifecycle({
                        // Written on the main thread, like the withdrawal-related fetches.
                        KuCache.getInstance().tag()
                            .put(R.string.ApiGetAmountDisplayMemberGlobalDepositSetting, response.data)
                    }, sessionKey)
                }
                BasePresenter.ApiDefaultPromise().promise(it.first)
            }).fail {
                runOnMainThreadInLifecycle({
                    // Logging and the null-error report run inside the same posted block.
                    Report.addApiFailureLog(ApiFailure.ApiGetAmountDisplayMemberGlobalDepositSetting.getName(), it)
                    fragment()?.getDataError(null)
                }, sessionKey)
            }
            .also {
                depositDataList.add(it)
            }
    }

    /**
     * Fetches the rebate deposit setting and joins the combined wait.
     */
    fun getRebateDepositSetting() {
        val sessionKey = wrapper.session

        apiDeposit.ApiGetRebateDepositSetting()
            .pipe(DonePipe<Pair<ErrorResp, DataResp<GetRebateDepositSettingResp>>, ErrorResp, Throwable, Void> {
                it.first?.also { errorResp ->
                    runOnMainThreadInLifecycle({ fragment()?.getDataError(errorResp) }, sessionKey)
                }
                // Cached under DepositRebateSetting rather than a key named after the request.
                it.second?.also { dataResp ->
                    KuCache.getInstance().tag()
                        .put(R.string.DepositRebateSetting, dataResp.data)
                }
                BasePresenter.ApiDefaultPromise().promise(it.first)
            }).fail { throwable ->
                Report.addApiFailureLog(ApiFailure.ApiGetRebateDepositSetting.getName(), throwable)
                // A thrown failure is logged and reported with a null error.
                runOnMainThreadInLifecycle({ fragment()?.getDataError(null) }, sessionKey)
            }
            .also { depositDataList.add(it) }
    }

}
