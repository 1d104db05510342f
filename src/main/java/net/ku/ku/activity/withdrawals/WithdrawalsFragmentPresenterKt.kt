/*
 * Drives a withdrawals screen by issuing API requests, caching their payloads in KuCache's tag
 * store under string-resource keys, and handing results to the fragment through
 * runOnMainThreadInLifecycle, usually with the session read when the call began. start() draws the
 * view from cached data or shows a loading dialog, then issues the setup requests. Most of those
 * requests add their piped promise to withdrawalsList so getWithdrawalsData can wait on them
 * together through a DefaultDeferredManager. Each pipe turns a response pair into a promise of its
 * ErrorResp. The other public methods are single calls the fragment makes on demand, such as
 * checking a surcharge, creating a withdrawal or deleting a bank entry.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.util.Pair
import java.util.HashMap
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.withdrawals.fragment.WithdrawalsFragmentKt
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter.ApiAnnouncement
import net.ku.ku.base.BasePresenter.ApiCommon
import net.ku.ku.base.BasePresenter.ApiDefaultPromise
import net.ku.ku.base.BasePresenter.ApiMemberInfo
import net.ku.ku.base.BasePresenter.ApiVerify
import net.ku.ku.base.BasePresenter.ApiWithdrawal
import net.ku.ku.data.api.request.BankCodeInfoListReq
import net.ku.ku.data.api.request.BulletinReq
import net.ku.ku.data.api.request.CheckSurchargeAndIsOverWithdrawalAmountReq
import net.ku.ku.data.api.request.CreateMemberWithdrawalLogAccountBookReq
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
import net.ku.ku.data.api.response.WithdrawalBankInfoResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure
import org.jdeferred2.DonePipe
import org.jdeferred2.Promise
import org.jdeferred2.impl.DefaultDeferredManager

class WithdrawalsFragmentPresenterKt(fragment: WithdrawalsFragmentKt) :
    FragmentPresenter<WithdrawalsFragmentKt>(fragment) {

    /**
     * One BaseModel instance is shared by all five API helpers built below.
     */
    private val baseModel: BaseModel = BaseModel()
    /**
     * Read once at construction and passed to the member-info and verify helpers; the bank-code
     * and bulletin requests read the same resource again each time they are built.
     */
    private val languageCode: String = AppApplication.applicationContext.getString(R.string.LanguageCode)
    private val apiCommon: ApiCommon = ApiCommon(baseModel)
    private val apiAnnouncement: ApiAnnouncement = ApiAnnouncement(baseModel)
    private val apiMemberInfo: ApiMemberInfo = ApiMemberInfo(baseModel, languageCode)
    private val apiWithdrawal: ApiWithdrawal = ApiWithdrawal(baseModel)
    private val apiVerify: ApiVerify = ApiVerify(baseModel, languageCode)

    /**
     * Holds the promises of the setup requests for one start() pass. It stays null until start()
     * first runs, and until then every add through ?. is skipped, so requests issued earlier are
     * not collected.
     */
    private var withdrawalsList: MutableList<Promise<ErrorResp, Throwable, Void>>? = null

    /**
     * This request is not added to withdrawalsList. The error half and the data half are checked
     * separately, so a pair holding both posts both closures, and a thrown failure goes to a third
     * closure.
     */
    fun getMemberWithdrawalSwitch() {
        val session = wrapper.session
        apiMemberInfo.ApiGetMemberWithdrawalSwitch()
            .done { pair ->
                if (pair.first != null) {
                    runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterGetMemberWithdrawalSwitchClosure1x1(this, pair), session)
                }
                if (pair.second != null) {
                    runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterGetMemberWithdrawalSwitchClosure1x2(pair, this), session)
                }
            }
            .fail { e ->
                runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterGetMemberWithdrawalSwitchClosure2x1(e, this), session)
            }
    }

    fun start() {
        // The list is created lazily here, so start() must run before the request methods below if
        // their promises are to be collected.
        if (withdrawalsList == null) {
            withdrawalsList = ArrayList()
        }

        val cache = KuCache.getInstance()
        // When the cache already reports withdrawal data as ready, the view is drawn from it at
        // once and the requests refresh it. Otherwise a loading dialog covers the wait.
        if (cache.withdrawalsIsReady()) {
            fragment()?.updateView(true)
        } else {
            KuDialogHelper.showLoadingDialog()
        }

        // The list is cleared before any request is added, so the aggregate built in
        // getWithdrawalsData sees only this pass's promises and not those of an earlier start().
        withdrawalsList?.clear()

        getWithdrawalBankCodeInfoList()
        getMemberWithdrawalLimitSurchargeSetting()
        getMemberWithdrawalBankInfoByAccountID()
        getMemberAccountNameWithIsUseWithdrawalPWD()
        getMemberGlobalWithdrawalLevelTypeSettingByLevelType()
        // Called after the five requests above have added their promises. getMemberPersonalSetting
        // is issued only after this call.
        getWithdrawalsData()
        getMemberPersonalSetting(GetMemberPersonalSettingReq(1))
    }

    // Waits for every request queued in withdrawalsList before notifying the fragment
    private fun getWithdrawalsData() {
        val session = wrapper.session
        // Waits on the collected promises using JobManager.service as the executor. The done
        // callback fires once all of them resolve and the fail callback fires on the first
        // rejection; both hand off to closures bound to the session.
        DefaultDeferredManager(JobManager.service)
            .`when`(withdrawalsList)
            .done { runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterGetWithdrawalsDataClosure1x1(this), session) }
            .fail { result ->
                runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterGetWithdrawalsDataClosure2x1(result, this), session)
            }
    }

    private fun getWithdrawalBankCodeInfoList() {
        val session = wrapper.session

        // The country id and the language code are read from app resources each time this request
        // is built.
        val req = BankCodeInfoListReq(
            AppApplication.applicationContext.resources.getInteger(R.integer.CountryID),
            AppApplication.applicationContext.getString(R.string.LanguageCode)
        )

        // This is the pipe pattern the setup requests share. An error half goes to a closure, a
        // data half is written to the cache on the main thread, and the returned promise carries
        // the ErrorResp into the aggregate. A thrown failure goes to a separate closure.
        val p = apiCommon.ApiGetWithdrawalBankCodeInfoList(req)
            .pipe(DonePipe<Pair<ErrorResp, DataResp<List<BankCodeInfoListResp>>>, ErrorResp, Throwable, Void> { pair ->
                if (pair.first != null) {
                    runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterGetWithdrawalBankCodeInfoListPromiseClosure1x1(this, pair), session)
                }
                if (pair.second != null) {
                    runOnMainThreadInLifecycle(
                        { KuCache.getInstance().tag().put(R.string.ApiGetWithdrawalBankCodeInfoList, pair.second?.data) },
                        session
                    )
                }
                ApiDefaultPromise().promise(pair.first)
            })
            .fail { throwable ->
                runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterGetWithdrawalBankCodeInfoListPromiseClosure2x1(throwable, this), session)
            }

        // The promise is only collected if start() has already created the list.
        withdrawalsList?.add(p)
    }

    /**
     * Builds a map from bank code to its length setting and caches it. Null items are skipped, and
     * a repeated bank code keeps its last entry, so entries [A→x, A→y] yield the single entry A→y.
     * The map is stored even when the list is empty, but nothing is stored when the data is null.
     */
    private fun cacheBankAccountLengthSettings(pair: Pair<ErrorResp, DataResp<List<GetBankAccountLengthSettingResp>>>) {
        if (pair.second != null) {
            // This list is only used to size the map, and a null list gives it capacity 0.
            val data: List<GetBankAccountLengthSettingResp> = pair.second?.data ?: listOf()
            val map: MutableMap<String, GetBankAccountLengthSettingResp> =
                HashMap(data.size)

            pair.second?.let { resp -> resp.data?.let { list ->
                list.forEach { temp ->
                    temp?.let { bankAccountLength ->
                        val bankCode = bankAccountLength.bankCode
                        map[bankCode] = bankAccountLength
                    }
                }

                KuCache.getInstance().tag().put(R.string.ApiGetBankAccountLengthSetting, map)
            } }
        }
    }

    /**
     * Logs the failure under the bank-account-length API name, run on the main thread and tied to
     * the given session.
     */
    private fun handleBankAccountLengthFailure(session: FragmentPresenter.Session<WithdrawalsFragmentKt>, e: Throwable) {
        runOnMainThreadInLifecycle(
            { Report.addApiFailureLog(ApiFailure.ApiGetBankAccountLengthSetting.getName(), e) }, session
        )
    }

    private fun getMemberWithdrawalLimitSurchargeSetting() {
        val session = wrapper.session

        // Follows the same pipe pattern as the bank-code request, caching the surcharge settings
        // under their own key.
        val p = apiWithdrawal.ApiGetMemberWithdrawalLimitSurchargeSetting()
            .pipe(DonePipe<Pair<ErrorResp, DataResp<GetMemberWithdrawalLimitSurchargeSettingResp>>, ErrorResp, Throwable, Void> { pair ->
                if (pair.first != null) {
                    runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterGetMemberWithdrawalLimitSurchargeSettingPromiseClosure1x1(this, pair), session)
                }
                if (pair.second != null) {
                    runOnMainThreadInLifecycle(
                        { KuCache.getInstance().tag().put(R.string.ApiGetMemberWithdrawalLimitSurchargeSetting, pair.second?.data) },
                        session
                    )
                }
                ApiDefaultPromise().promise(pair.first)
            })
            .fail { throwable ->
                runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterGetMemberWithdrawalLimitSurchargeSettingPromiseClosure2x1(throwable, this), session)
            }

        withdrawalsList?.add(p)
    }

    private fun getMemberWithdrawalBankInfoByAccountID() {
        val session = wrapper.session

        // Follows the same pipe pattern, caching the member's withdrawal bank entries as a list.
        val p = apiWithdrawal.ApiGetMemberWithdrawalBankInfoByAccountID()
            .pipe(DonePipe<Pair<ErrorResp, DataResp<List<WithdrawalBankInfoResp>>>, ErrorResp, Throwable, Void> { pair ->
                if (pair.first != null) {
                    runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterGetMemberWithdrawalBankInfoByAccountIDPromiseClosure1x1(this, pair), session)
                }
                if (pair.second != null) {
                    runOnMainThreadInLifecycle(
                        { KuCache.getInstance().tag().put(R.string.ApiGetMemberWithdrawalBankInfoByAccountID, pair.second?.data) },
                        session
                    )
                }
                ApiDefaultPromise().promise(pair.first)
            })
            .fail { throwable ->
                runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterGetMemberWithdrawalBankInfoByAccountIDPromiseClosure2x1(throwable, this), session)
            }

        withdrawalsList?.add(p)
    }

    private fun getMemberAccountNameWithIsUseWithdrawalPWD() {
        val session = wrapper.session

        // Follows the same pipe pattern, caching the account name together with the
        // withdrawal-password flag.
        val p = apiMemberInfo.ApiGetMemberAccountNameWithIsUseWithdrawalPWD()
            .pipe(DonePipe<Pair<ErrorResp, DataResp<GetMemberIsUseWithdrawalPWDResp>>, ErrorResp, Throwable, Void> { pair ->
                if (pair.first != null) {
                    runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterGetMemberAccountNameWithIsUseWithdrawalPWDPromiseClosure1x1(this, pair), session)
                }
                if (pair.second != null) {
                    runOnMainThreadInLifecycle(
                        { KuCache.getInstance().tag().put(R.string.ApiGetMemberAccountNameWithIsUseWithdrawalPWD, pair.second?.data) },
                        session
                    )
                }
                ApiDefaultPromise().promise(pair.first)
            })
            .fail { throwable ->
                runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterGetMemberAccountNameWithIsUseWithdrawalPWDPromiseClosure2x1(throwable, this), session)
            }

        withdrawalsList?.add(p)
    }

    private fun getMemberGlobalWithdrawalLevelTypeSettingByLevelType() {
        val session = wrapper.session

        // Follows the same pipe pattern, caching the list of level-type settings.
        val p = apiCommon.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType()
            .pipe(DonePipe<Pair<ErrorResp, DataResp<List<GetMemberGlobalWithdrawalLevelSettingRespKt>>>, ErrorResp, Throwable, Void> { pair ->
                if (pair.first != null) {
                    runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterGetMemberGlobalWithdrawalLevelTypeSettingByLevelTypePromiseClosure1x1(this, pair), session)
                }
                if (pair.second != null) {
                    runOnMainThreadInLifecycle(
                        { KuCache.getInstance().tag().put(R.string.ApiGetMemberGlobalWithdrawalLevelTypeSettingByLevelType, pair.second?.data) },
                        session
                    )
                }
                ApiDefaultPromise().promise(pair.first)
            })
            .fail { throwable ->
                runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterGetMemberGlobalWithdrawalLevelTypeSettingByLevelTypePromiseClosure2x1(throwable, this), session)
            }

        withdrawalsList?.add(p)
    }

    /**
     * The done closure receives the requested amount along with the response. This call is not
     * added to withdrawalsList.
     */
    fun checkSurchargeAndIsOverWithdrawalAmount(amount: Long) {
        val session = wrapper.session

        val req = CheckSurchargeAndIsOverWithdrawalAmountReq(amount)

        apiWithdrawal.ApiCheckSurchargeAndIsOverWithdrawalAmount(req)
            .done { resp ->
                runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterCheckSurchargeAndIsOverWithdrawalAmountClosure1x1(this, resp, amount))
            }
            .fail { throwable ->
                runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterCheckSurchargeAndIsOverWithdrawalAmountClosure2x1(throwable, this))
            }
    }

    /**
     * The request may be null and is passed to the API helper unchanged.
     */
    fun createMemberWithdrawalLogAccountBook(request: CreateMemberWithdrawalLogAccountBookReq?) {
        val session = wrapper.session

        apiWithdrawal.ApiCreateMemberWithdrawalLogAccountBook(request)
            .done { resp ->
                runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterCreateMemberWithdrawalLogAccountBookClosure1x1(this, resp))
            }
            .fail { throwable ->
                runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterCreateMemberWithdrawalLogAccountBookClosure2x1(throwable, this), session)
            }
    }

    /**
     * The guid is wrapped in the delete request unchanged. Success goes to a closure bound to the
     * session, and a failure is reported through KuHelper.onTaskFailure with false as its last
     * argument.
     */
    fun deleteMemberWithdrawalBankInfo(guid: String) {
        val session = wrapper.session

        val req = DeleteMemberWithdrawalBankInfoReq(guid)

        apiWithdrawal.ApiDeleteMemberWithdrawalBankInfo(req)
            .done { resp ->
                runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterDeleteMemberWithdrawalBankInfoClosure1x1(this, resp), session)
            }
            .fail { throwable ->
                runOnMainThreadInLifecycle(
                    { KuHelper.onTaskFailure(ApiFailure.ApiCreateMemberWithdrawalLogAccountBook, throwable, false) }
                )
            }
    }

    /**
     * Category ids and the language code form the bulletin request. Results go to a closure bound
     * to the session, and failures are only logged.
     */
    fun getPageRevealableNews(category: ArrayList<Int>, level: Int) {
        val session = wrapper.session
        val req = BulletinReq(category, AppApplication.applicationContext.getString(R.string.LanguageCode))

        apiAnnouncement.ApiGetRevealableNewsByMultipleCondition(req)
            .done { pair ->
                runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterGetPageRevealableNewsClosure1x1(this, pair), session)
            }
            .fail { throwable ->
                runOnMainThreadInLifecycle(
                    { Report.addApiFailureLog(ApiFailure.ApiGetRevealableNewsByCondition.getName(), throwable) }
                )
            }
    }

    /**
     * No session is read here, so both callbacks are posted without one.
     */
    fun getPayeeAccountCardSetting() {
        apiWithdrawal.ApiGetPayeeAccountCardSetting()
            .done { resp ->
                runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterGetPayeeAccountCardSettingClosure1x1(this, resp))
            }
            .fail { throwable ->
                runOnMainThreadInLifecycle(
                    { Report.addApiFailureLog(ApiFailure.ApiCreateMemberWithdrawalLogAccountBook.getName(), throwable) }
                )
            }
    }

    /**
     * The loading dialog is shown before the request and dismissed in the done callback before the
     * fragment is checked.
     */
    fun getBankAccountVerifySetting() {
        KuDialogHelper.showLoadingDialog()
        val session = wrapper.session
        apiVerify.ApiGetBankAccountVerifySetting()
            .done { pair ->
                KuDialogHelper.dismissLoadingDialog()
                // If the fragment is gone, the result is dropped and no navigation happens.
                val fragment = fragment() ?: return@done
                runOnMainThreadInLifecycle({
                    // The two checks run independently, so a pair holding both halves opens the
                    // service screen and then the next screen with the data.
                    if (pair.first != null)
                        fragment.goServiceFragment()
                    if (pair.second != null)
                        fragment.goNextFragment(pair.second?.data)
                }, session)
            }
            .fail { throwable ->
                runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterGetBankAccountVerifySettingClosure2x1(throwable, this))
            }
    }

    fun getMemberPersonalSetting(req: GetMemberPersonalSettingReq) {
        val session = wrapper.session
        // This request uses the same collected pipe as the setup requests, but the data is cached
        // directly on the callback thread rather than posted to the main thread.
        val p = apiCommon.ApiGetMemberPersonalSetting(req)
            .pipe(DonePipe<Pair<ErrorResp, DataResp<GetMemberPersonalSettingResp>>, ErrorResp, Throwable, Void> { pair ->
                val fst = pair.first
                if (fst != null) {
                    runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterGetMemberPersonalSettingPromiseClosure1x1x1(this, fst), session)
                }
                val snd = pair.second
                if (snd != null) {
                    KuCache.getInstance().tag().put(R.string.MemberPersonalSettingForBank, snd.data)
                }
                ApiDefaultPromise().promise(pair.first)
            })
            .fail { throwable ->
                Report.addApiFailureLog(ApiFailure.ApiGetMemberPersonalSetting.getName(), throwable)
                // The failure is logged right away, before the closure is posted to the main
                // thread.
                runOnMainThreadInLifecycle(WithdrawalsFragmentPresenterGetMemberPersonalSettingPromiseClosure2x1(this), session)
            }

        // The promise is added to withdrawalsList even when this method is called outside start(),
        // as long as the list exists.
        withdrawalsList?.add(p)
    }

}
