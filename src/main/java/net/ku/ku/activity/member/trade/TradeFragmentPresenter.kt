/*
 * Presenter for the trade-record screen: it sends transaction-record, cancel, upload and setting
 * requests through API wrapper objects and passes the results back to the fragment. Most request
 * methods share one pattern. They capture wrapper.session, then in done split the result pair into
 * an error part (first), sent to KuHelper.onApiStatusCode, and a success part (second), posted
 * with runOnMainThreadInLifecycle using that session. A fail is reported to
 * KuHelper.onTaskFailure. Uploads run on a second model built on the upload client and also report
 * progress. Four list getters read a cached internal file, fall back to a bundled asset when it is
 * empty, and parse through baseModel.getBean.
 */
package net.ku.ku.activity.member.trade

import androidx.core.util.component1
import androidx.core.util.component2
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.member.trade.fragment.TradeFragment
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.GetImageDataReq
import net.ku.ku.data.api.request.TradeReq
import net.ku.ku.data.api.request.UpdateMemberDepositLogCancelReq
import net.ku.ku.data.api.request.UpdateMemberWalletReq
import net.ku.ku.data.api.request.UpdateMemberWithdrawalLogAccountBookDealTypeCancelReq
import net.ku.ku.data.api.request.UpdateMemberWithdrawalLogDigitalPaymentDealTypeCancelReq
import net.ku.ku.data.api.request.UpdateMemberWithdrawalLogRCoinDealTypeCancelReq
import net.ku.ku.data.api.request.UpdateMemberWithdrawalLogRebateDealTypeCancelReq
import net.ku.ku.data.api.request.UploadFilesReq
import net.ku.ku.data.newrs.bean.Deposit
import net.ku.ku.data.newrs.bean.TransContent
import net.ku.ku.data.newrs.bean.TransType
import net.ku.ku.data.newrs.bean.Withdrawal
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.util.MxIOKt
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Key
import net.ku.ku.value.StatusCode

/**
 * Each public method starts one request and returns at once. Results come back later through done,
 * fail or progress callbacks, so callers get nothing back directly.
 */
class TradeFragmentPresenter(fragment: TradeFragment) : FragmentPresenter<TradeFragment>(fragment) {

    /**
     * Default model, shared by every API wrapper except the upload one and by the four list
     * getters for JSON parsing.
     */
    private val baseModel = BaseModel()
    /**
     * Built with MxOkHttp.getClientByUpload() and used only by apiUpload, so file uploads run on a
     * different HTTP client from the other calls.
     */
    private val baseModel4TP = BaseModel(MxOkHttp.getClientByUpload())

    /**
     * The wrappers are grouped by API area, and all of them except apiUpload share baseModel.
     */
    private val apiTransactionRecords = BasePresenter.ApiTransactionRecords(baseModel)
    private val apiDeposit = BasePresenter.ApiDeposit(baseModel)
    private val apiCommon = BasePresenter.ApiCommon(baseModel)
    private val apiUpload = BasePresenter.ApiUpload(baseModel4TP)
    private val apiWithdrawal = BasePresenter.ApiWithdrawal(baseModel)

    // 取得交易紀錄
    // transType		交易類型
    // transContent 	交易內容
    // page 			欲取得之頁數
    fun getMemberTransactionRecords(transType: Int, transContent: Int, page: Int) {

        // The session is read before the request starts, so every closure later posted from this
        // call carries the session that was current when the call was made, not the one current
        // when the response arrives.
        val session = wrapper.session

        // The page size is fixed at 10 here. Callers only pick the type, the content filter and
        // the page number, for example page 3 with 10 per page.
        apiTransactionRecords.ApiGetMemberWalletSumLogByCondition(
            TradeReq(transType, transContent, page, 10)
        ).done() { (errorResp, tradeRespKt) ->

            // 共用 onApiStatusCode
            errorResp?.let { itResp ->

                KuHelper.onApiStatusCode(
                    itResp, fragment()
                ) {

                    // SC1003 is the only code resolved in this block. It posts a closure and
                    // returns true. Every other code returns false, so it is not marked as handled
                    // here.
                    when (StatusCode.getEnum(itResp.error.code)) {
                        StatusCode.SC1003 -> {

                            // This closure receives only the presenter, not the error response, so
                            // the SC1003 reaction cannot depend on the error's payload.
                            runOnMainThreadInLifecycle(
                                TradeFragmentPresenterGetMemberTransactionRecordsClosure1x1x1x1(
                                    this
                                ),
                                session
                            )

                            // 如果有處理完成，在 block 回傳 true
                            true
                        }

                        else -> {
                            // 請在 api callback 繼續執行
                            false
                        }
                    }
                }
            }

            // main
            tradeRespKt?.let { itResp ->

                runOnMainThreadInLifecycle(
                    TradeFragmentPresenterGetMemberTransactionRecordsClosure1x2x1(this, itResp),
                    session
                )
            }
        }.fail {
            // fragment() is passed as is and may be null if the fragment is gone. onTaskFailure
            // receives whatever it returns.
            KuHelper.onTaskFailure(ApiFailure.ApiGetMemberWalletSumLogByCondition, it, fragment())
        }
    }

    // 更新會員錢包帳變紀錄顯示對話框狀態
    // show			[string] 	顯示對話框狀態
    fun updateMemberWalletSumLogShowForMember(show: String?) {

        val session = wrapper.session

        apiTransactionRecords.ApiUpdateMemberWalletSumLogShowForMember(
            UpdateMemberWalletReq(show)
        ).done {

            // Unlike the other methods, this one resolves the fragment once, when the response
            // arrives. If it is null, the whole done block returns and neither the error nor the
            // success part is processed. The success lambda uses this captured fragment instead of
            // calling fragment() again.
            val fragment = fragment() ?: return@done

            // fail
            it.first?.let { itResp ->

                KuHelper.onApiStatusCode(
                    itResp, fragment
                )
            }

            // success
            it.second?.let { itResp ->

                // main
                runOnMainThreadInLifecycle({

                    // 更新會員錢包帳變紀錄顯示對話框狀態
                    val show =
                        itResp.data.message

                    // 更新會員錢包帳變紀錄顯示對話框狀態
                    fragment.updateMemberWalletSumLogShowForMember(
                        show
                    )

                }, session)
            }

        }.fail {
            // This call looks up fragment() again, because the done block's captured fragment is
            // not in scope here.
            KuHelper.onTaskFailure(
                ApiFailure.ApiUpdateMemberWalletSumLogShowForMember,
                it,
                fragment()
            )
        }
    }

    // 更新充值紀錄為取消狀態
    // transactionNumber 	[string] 	交易單號
    // payway 				[string]	儲值方式
    // transContent 		交易內容
    // transType		 	交易類型
    fun updateMemberDepositLogCancel(
        transactionNumber: String?,
        payway: String?,
        transContent: Int,
        transType: Int
    ) {

        val session = wrapper.session

        // Besides the transaction number and payway, the request carries the caller's transContent
        // and transType unchanged. Both string arguments may be null.
        apiDeposit.ApiUpdateMemberDepositLogCancel(
            UpdateMemberDepositLogCancelReq(
                transactionNumber, payway, transContent, transType
            )
        ).done() {

            // 共用 onApiStatusCode
            it.first?.let { itResp ->

                KuHelper.onApiStatusCode(
                    itResp, fragment()
                )
            }

            // main
            it.second?.let { itResp ->

                runOnMainThreadInLifecycle(
                    TradeFragmentPresenterUpdateMemberDepositLogCancelClosure1x2x1(this, itResp),
                    session
                )
            }

        }.fail {
            KuHelper.onTaskFailure(ApiFailure.ApiUpdateMemberDepositLogCancel, it, fragment())
        }
    }

    // 取得儲值方式自動回覆訊息設定
    fun getPaywayAutoMessageSetting() {

        val session = wrapper.session

        // Takes no parameters. The success result is handed whole to the settings closure on the
        // main thread.
        apiCommon.ApiGetPaywayAutoMessageSetting().done() {

            // 共用 onApiStatusCode
            it.first?.let { itResp ->

                KuHelper.onApiStatusCode(
                    itResp, fragment()
                )
            }

            // main
            it.second?.let { itResp ->

                runOnMainThreadInLifecycle(
                    TradeFragmentPresenterGetPaywayAutoMessageSettingClosure1x2x1(
                        this, itResp
                    ),
                    session
                )
            }

        }.fail {
            KuHelper.onTaskFailure(ApiFailure.ApiGetPaywayAutoMessageSetting, it, fragment())
        }
    }

    // 修改全權幣活存提單狀態為取消
    // transactionNumber	[string] 	全權幣提單號
    // payway				[string]	出款方式ID
    fun updateMemberWithdrawalLogAccountBookDealTypeCancel(
        transactionNumber: String,
        payway: String
    ) {

        val session = wrapper.session

        // Unlike the deposit cancel, this request carries only the transaction number and the
        // payway ID, with no type or content fields.
        apiWithdrawal.ApiUpdateMemberWithdrawalLogAccountBookDealTypeCancel(
            UpdateMemberWithdrawalLogAccountBookDealTypeCancelReq(
                transactionNumber, payway
            )
        ).done() {

            // 共用 onApiStatusCode
            it.first?.let { itResp ->

                KuHelper.onApiStatusCode(
                    itResp, fragment()
                )
            }

            // main
            it.second?.let { itResp ->

                runOnMainThreadInLifecycle(
                    TradeFragmentPresenterUpdateMemberWithdrawalLogAccountBookDealTypeCancelClosure1x2x1(
                        this, itResp
                    ),
                    session
                )
            }

        }.fail {
            KuHelper.onTaskFailure(ApiFailure.ApiUpdateMemberWithdrawalLogAccountBookDealTypeCancel, it, fragment())
        }
    }

    // 更新數字幣提單狀態為取消
    fun updateMemberWithdrawalLogDigitalPaymentDealTypeCancel(
        transactionNumber: String,
        payNumber: String
    ) {

        val session = wrapper.session

        // The third request argument is the literal 2. The RCoin cancel passes the same value,
        // while the rebate cancel passes 0.
        apiWithdrawal.ApiUpdateMemberWithdrawalLogDigitalPaymentDealTypeCancel(
            UpdateMemberWithdrawalLogDigitalPaymentDealTypeCancelReq(
                transactionNumber, payNumber, 2
            )
        ).done() {

            // 共用 onApiStatusCode
            it.first?.let { itResp ->

                KuHelper.onApiStatusCode(
                    itResp, fragment()
                )
            }

            // main
            it.second?.let { itResp ->

                runOnMainThreadInLifecycle(
                    TradeFragmentPresenterUpdateMemberWithdrawalLogDigitalPaymentDealTypeCancelClosure1x2x1(
                        this, it
                    ),
                    session
                )
            }

        }.fail {
            KuHelper.onTaskFailure(ApiFailure.ApiUpdateMemberWithdrawalLogDigitalPaymentDealTypeCancel, it, fragment())
        }
    }

    // 修改返水提單狀態為取消
    fun updateMemberWithdrawalLogRebateDealTypeCancel(
        transactionNumber: String,
        payNumber: String
    ) {

        val session = wrapper.session

        // The third request argument here is 0, unlike the 2 used by the digital-payment and RCoin
        // cancels.
        apiWithdrawal.ApiUpdateMemberWithdrawalLogRebateDealTypeCancel(
            UpdateMemberWithdrawalLogRebateDealTypeCancelReq(
                transactionNumber, payNumber, 0
            )
        ).done() {

            // 共用 onApiStatusCode
            it.first?.let { itResp ->

                KuHelper.onApiStatusCode(
                    itResp, fragment()
                )
            }

            // main
            it.second?.let { itResp ->

                runOnMainThreadInLifecycle(
                    TradeFragmentPresenterUpdateMemberWithdrawalLogRebateDealTypeCancelClosure1x2x1(
                        this, itResp
                    ),
                    session
                )
            }

        }.fail {
            KuHelper.onTaskFailure(ApiFailure.ApiUpdateMemberWithdrawalLogRebateDealTypeCancel, it, fragment())
        }
    }

    // 修改K幣提單狀態為取消
    fun updateMemberWithdrawalLogRCoinDealTypeCancel(
        transactionNumber: String,
        payNumber: String
    ) {

        val session = wrapper.session

        // Same flow as the other withdrawal cancels: send the request, route the error part to
        // onApiStatusCode and post the success part to the main thread.
        apiWithdrawal.ApiUpdateMemberWithdrawalLogRCoinDealTypeCancel(
            UpdateMemberWithdrawalLogRCoinDealTypeCancelReq(
                transactionNumber, payNumber, 2
            )
        ).done() {

            // 共用 onApiStatusCode
            it.first?.let { itResp ->

                KuHelper.onApiStatusCode(
                    itResp, fragment()
                )
            }

            // main
            it.second?.let { itResp ->

                runOnMainThreadInLifecycle(
                    TradeFragmentPresenterUpdateMemberWithdrawalLogRCoinDealTypeCancelClosure1x2x1(
                        this, itResp
                    ),
                    session
                )
            }

        }.fail {
            KuHelper.onTaskFailure(ApiFailure.ApiUpdateMemberWithdrawalLogRCoinDealTypeCancel, it, fragment())
        }
    }

    // 取得 TransType 清單
    val transTypeList: List<TransType> get() {

        // There is no backing field, so every access reads the file and parses it again. When
        // readInternalFileBySafe returns an empty string, the bundled asset at CodeFileDir plus
        // JsonTransType is parsed instead. Both branches use the same type closure, so both yield
        // the same List<TransType> shape.
        val transType = MxIOKt.readInternalFileBySafe(Key.TransType.toString())

        return if (transType.isEmpty()) {
            // 使用撈不到的時候使用 assets
            baseModel.getBean(
                MxIOKt.readAssets("${Key.CodeFileDir}${Key.JsonTransType}"),
                TradeFragmentPresenterTransTypeListTransTypeListTypeClosure().type
            )
        } else {

            // 正常 case
            baseModel.getBean(
                transType,
                TradeFragmentPresenterTransTypeListTransTypeListTypeClosure().type
            )
        }
    }

    // 取得 TransContent 清單
    val transContentList: List<TransContent> get() {

        // Same read-then-fallback order as transTypeList. The cached internal file wins whenever
        // it is non-empty, and the asset is read only otherwise.
        val transContent = MxIOKt.readInternalFileBySafe(Key.TransContent.toString())

        return if (transContent.isEmpty()) {
            // 使用撈不到的時候使用 assets
            baseModel.getBean(
                MxIOKt.readAssets("${Key.CodeFileDir}${Key.JsonTransContent}"),
                TradeFragmentPresenterTransContentListTransContentListTypeClosure().type
            )
        } else {

            // 正常 case
            baseModel.getBean(
                transContent,
                TradeFragmentPresenterTransContentListTransContentListTypeClosure().type
            )
        }
    }

    // 取得 Deposit 清單
    val depositList: List<Deposit> get() {

        // Deposit entries come from the internal file keyed by Key.Deposit, or from the
        // JsonDeposit asset when that file is empty. The list is rebuilt on every access.
        val deposit = MxIOKt.readInternalFileBySafe(Key.Deposit.toString())

        return if (deposit.isEmpty()) {
            // 使用撈不到的時候使用 assets
            baseModel.getBean(
                MxIOKt.readAssets("${Key.CodeFileDir}${Key.JsonDeposit}"),
                TradeFragmentPresenterDepositListDepositListTypeClosure().type
            )
        } else {

            // 正常 case
            baseModel.getBean(
                deposit,
                TradeFragmentPresenterDepositListDepositListTypeClosure().type
            )
        }
    }

    // 取得 Withdrawal 清單
    val withdrawalList: List<Withdrawal> get() {

        // Withdrawal entries follow the same rule, with the JsonWithdrawal asset as the fallback
        // whenever the file read returns an empty string.
        val withdrawal = MxIOKt.readInternalFileBySafe(Key.Withdrawal.toString())

        return if (withdrawal.isEmpty()) {
            // 使用撈不到的時候使用 assets
            baseModel.getBean(
                MxIOKt.readAssets("${Key.CodeFileDir}${Key.JsonWithdrawal}"),
                TradeFragmentPresenterWithdrawalListWithdrawalListTypeClosure().type
            )
        } else {

            // 正常 case
            baseModel.getBean(
                withdrawal,
                TradeFragmentPresenterWithdrawalListWithdrawalListTypeClosure().type
            )
        }
    }

    // 上傳明細
    fun uploadDetails(req: UploadFilesReq) {

        // This request goes through apiUpload, which runs on the upload client model.
        val session = wrapper.session

        // The whole result pair is passed to the closure without being split, so error handling
        // for uploads happens inside that closure rather than through onApiStatusCode here.
        apiUpload.ApiUploadFiles(
            req
        ).done() { resultPair ->

            runOnMainThreadInLifecycle(
                TradeFragmentPresenterUploadDetailsClosure1x1(resultPair, this), session
            )

        }.fail {
            // On failure, only the presenter is passed to the closure. The exception is not
            // forwarded, and onTaskFailure is not called for uploads. Each progress event posts
            // its own closure with the byte count, so updates reach the UI one main-thread task at
            // a time.
            runOnMainThreadInLifecycle(TradeFragmentPresenterUploadDetailsClosure2x1(this), session)
        }.progress { bytes ->
            runOnMainThreadInLifecycle(TradeFragmentPresenterUploadDetailsClosure3x1(this, bytes), session)
        }
    }

    // 取得交易紀錄上傳設定狀態
    fun getTransactionRecordUploadSetting() {

        // Unlike the other calls, an error response is dropped silently. The method returns from
        // done without calling onApiStatusCode.
        val session = wrapper.session

        apiCommon.ApiGetTransactionRecordUploadSetting().done() { resultPair ->

            if (resultPair.first != null) {
                return@done
            }

            // The new data is written to KuCache first. The fragment is notified only when
            // updateUploadSetting returns true, and otherwise nothing reaches the UI.
            resultPair.second?.let { itResp ->

                // 交易紀錄上傳設定狀態
                if (KuCache.getInstance().updateUploadSetting(itResp.data)) {

                    runOnMainThreadInLifecycle(
                        TradeFragmentPresenterGetTransactionRecordUploadSettingClosure1x1x1(
                            this, itResp
                        ),
                        session
                    )
                }
            }

        }.fail {
            // Only a task failure, not an error response, is reported to the user for this setting
            // request.
            KuHelper.onTaskFailure(ApiFailure.ApiGetTransactionRecordUploadSetting, it, fragment())
        }
    }

    /**
     * 取得圖片資訊
     * @param payNumber    [string]    單號
     * @param paywayID    [string]    儲值類型
     * @param limitCount  [int]    數量上限
     */
    fun getImageData(payNumber: String?, paywayID: String?, limitCount: Int) {

        // limitCount is not sent to the server. It is only handed to the success closure together
        // with the response.
        val session = wrapper.session

        apiTransactionRecords.ApiGetImageData(
            GetImageDataReq(payNumber, paywayID)
        ).done {

            // 共用 onApiStatusCode
            it.first?.let { itResp ->

                KuHelper.onApiStatusCode(
                    itResp, fragment()
                )
            }

            // main
            it.second?.let { itResp ->

                runOnMainThreadInLifecycle(
                    TradeFragmentPresenterGetImageDataClosure1x1x1(this, itResp, limitCount),
                    session
                )
            }

        }.fail {
            // A failure is reported through ApiFailure.ApiGetImageData. No closure is posted, so
            // the fragment sees no image data for that attempt.
            KuHelper.onTaskFailure(ApiFailure.ApiGetImageData, it, fragment())
        }
    }

}
