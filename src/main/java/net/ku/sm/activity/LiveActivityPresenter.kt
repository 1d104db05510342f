/*
 * Sends the live screen's balance, avatar, login, gift, private-room and radar requests through
 * SmApi and routes the results back to LiveActivity. Most methods pass an anonymous listener whose
 * success branch hands a closure object to activityCall, while type errors go to
 * defaultTypeErrorMsg and failures to failureMsg. donateGift and purchasePrivateTime instead build
 * a Callback bound to a view and chain a closure with then. Those closures later call
 * doApiCallBack, which checks that the bound activity or view is still usable before running the
 * caller's function.
 */
package net.ku.sm.activity

import android.view.View
import androidx.activity.ComponentActivity
import androidx.lifecycle.LifecycleObserver
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import net.ku.ku.module.common.appstate.ActivityPresenter
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.ku.module.common.jobScheduler.then
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.api.SmApi
import net.ku.sm.api.SmApiRequest
import net.ku.sm.api.req.CheckLoginReq
import net.ku.sm.api.req.CoinType
import net.ku.sm.api.req.DonateGiftReq
import net.ku.sm.api.req.GetDepositPointReq
import net.ku.sm.api.req.GetPrivateTimeReq
import net.ku.sm.api.req.InPrivateRoomReq
import net.ku.sm.api.req.PurchasePrivateTimeReq
import net.ku.sm.api.req.SettlePrivateTimeReq
import net.ku.sm.api.req.TestLoginReq
import net.ku.sm.api.req.UpdateAvatarReq
import net.ku.sm.api.resp.ApiResp
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.api.resp.GetDepositPointResp
import net.ku.sm.api.resp.GetFirstInfoResp
import net.ku.sm.api.resp.GetPrivateTimeResp
import net.ku.sm.api.resp.GetRadarRadarAnimateCodeResp
import net.ku.sm.api.resp.PurchasePrivateTimeResp
import net.ku.sm.api.resp.UpdateAvatarResp
import net.ku.sm.data.SmCache
import net.ku.sm.dialog.SelectHeadDialog
import net.ku.sm.service.Callback
import net.ku.sm.util.login.SmInfo
import net.ku.sm.value.SMApiCMD
import net.ku.sm.value.SMApiCode
import net.ku.sm.value.SMApiType

class LiveActivityPresenter(activity: LiveActivity) : ActivityPresenter<LiveActivity>(activity) {

    /**
     * SmPoint is requested every time. FreePoint is requested as well only when
     * SmCache.accountInfo is non-null and its showFreePoint is true, so with no cached account
     * only one request is sent.
     */
    fun refreshDepositPoint(strategy: Int = SmApiRequest.Strategy.CACHE) {
        getDepositPoint(CoinType.SmPoint, strategy)
        SmCache.accountInfo?.let {
            if (it.showFreePoint)
                getDepositPoint(CoinType.FreePoint, strategy)
        }
    }

    /**
     * The strategy value is passed to the API as the cache strategy, except for free points,
     * which override it.
     */
    fun getDepositPoint(coinType: CoinType, strategy: Int = SmApiRequest.Strategy.CACHE) {
        // SmPoint requests keep the caller's strategy and a cache time of 1000; FreePoint requests
        // get 5000.
        var cacheTime = 1000L
        var requestStrategy = strategy
        // Free points always use a fixed strategy and a longer cache time
        if (coinType == CoinType.FreePoint) {
            requestStrategy = SmApiRequest.Strategy.CACHE
            cacheTime = 5000L
        }
        SmApi.apiGetDepositPoint(GetDepositPointReq(coinType.type), requestStrategy, cacheTime,
                object : SmApi.SmApiListener<GetDepositPointResp> {
                    override fun onSuccess(r: GetDepositPointResp) {
                        // coinType is carried into the closure because SmPoint and FreePoint
                        // requests share this listener shape, and the response alone is handed on
                        // with the coin type that was asked for.
                        activityCall(LiveActivityPresenterGetDepositPointOnSuccessClosure1x1(r, coinType, this@LiveActivityPresenter))
                    }

                    override fun apiTypeError(code: SMApiType?, msg: String?) {
                        defaultTypeErrorMsg(code, msg)
                    }

                    override fun apiFailure(cmd: SMApiCMD, t: Throwable) {
                        failureMsg(cmd, t)
                    }
                })
    }

    fun updateAvatar(headIcon: SelectHeadDialog.HeadIcon) {
        // Only the icon's url is sent to the server.
        SmApi.apiUpdateAvatar(UpdateAvatarReq(headIcon.url),
                object : SmApi.SmApiListener<UpdateAvatarResp> {
                    override fun onSuccess(r: UpdateAvatarResp) {
                        activityCall(LiveActivityPresenterUpdateAvatarOnSuccessClosure1x1(r, this@LiveActivityPresenter))
                    }

                    override fun apiTypeError(code: SMApiType?, msg: String?) {
                        defaultTypeErrorMsg(code, msg)
                    }

                    override fun apiFailure(cmd: SMApiCMD, t: Throwable) {
                        failureMsg(cmd, t)
                    }
                })
    }

    fun donateGift(req: DonateGiftReq, view: View, func: (SMApiCode) -> Unit) {
        // The caller's func is bound to the view by Callback.create, and the donate closure is
        // chained after it with the request and this presenter. The result closures later report
        // the SMApiCode through doApiCallBack.
        Callback.create(SMApiCode::class.java, view, func).then(LiveActivityPresenterDonateGiftClosure(req, this))
    }

    fun getFirstInfo(smInfo: SmInfo, entranceType: Int): PromiseD<kotlin.Result<SmApi.SmApiResult<GetFirstInfoResp>>> {
        // For test projects a test login runs first, and the chained closure holding entranceType
        // issues the first-info request. Otherwise apiGetFirstInfo is called directly, so the
        // caller gets the same promise type either way.
        val promise = if (smInfo.accountInfo.testProject) {
            SmApi.apiTestLogin(TestLoginReq()).then(LiveActivityPresenterGetFirstInfoClosure(entranceType))
        } else {
            SmApi.apiGetFirstInfo(entranceType)
        }
        return promise
    }

    fun checkLogin() {
        SmApi.apiCheckLogin(CheckLoginReq(),
                object : SmApi.SmApiListener<ApiResp> {
                    override fun onSuccess(r: ApiResp) {
                        // A successful reply is still checked: its error field becomes an
                        // SMApiCode, and only SAC3 leads to a visible message.
                        defaultErrorMsg(SMApiCode.getEnum(r.error))
                    }

                    override fun apiTypeError(code: SMApiType?, msg: String?) {
                        defaultTypeErrorMsg(code, msg)
                    }

                    override fun apiFailure(cmd: SMApiCMD, t: Throwable) {
                        failureMsg(cmd, t)
                    }
                })
    }

    fun purchasePrivateTime(req: PurchasePrivateTimeReq, view: View?, func: (PurchasePrivateTimeResp) -> Unit) {
        // Same chaining as donateGift, but the view may be null here.
        Callback.create(PurchasePrivateTimeResp::class.java, view, func).then(LiveActivityPresenterPurchasePrivateTimeClosure(req, this))
    }

    fun getPrivateTime() {
        SmApi.apiGetPrivateTime(GetPrivateTimeReq(),
                object : SmApi.SmApiListener<GetPrivateTimeResp> {
                    override fun onSuccess(r: GetPrivateTimeResp) {
                        activityCall(LiveActivityPresenterGetPrivateTimeOnSuccessClosure1x1(r, this@LiveActivityPresenter))
                    }

                    override fun apiTypeError(code: SMApiType?, msg: String?) {
                        defaultTypeErrorMsg(code, msg)
                    }

                    override fun apiFailure(cmd: SMApiCMD, t: Throwable) {
                        failureMsg(cmd, t)
                    }
                })
    }

    fun startPrivateRoom(liveid: Int, schId: Int) {
        // schId is sent as a String. The success reply is ignored, so only type errors and
        // failures reach the user.
        SmApi.apiInPrivateRoom(InPrivateRoomReq(liveid, schId.toString()),
                object : SmApi.SmApiListener<ApiResponse<String>> {
                    override fun onSuccess(r: ApiResponse<String>) {
                    }

                    override fun apiTypeError(code: SMApiType?, msg: String?) {
                        defaultTypeErrorMsg(code, msg)
                    }

                    override fun apiFailure(cmd: SMApiCMD, t: Throwable) {
                        failureMsg(cmd, t)
                    }
                })
    }

    fun closePrivateRoom(liveId: Int) {
        // Settles the room by liveId; the success reply is ignored.
        SmApi.apiSettlePrivateTime(SettlePrivateTimeReq(liveId),
                object : SmApi.SmApiListener<ApiResp> {
                    override fun onSuccess(r: ApiResp) {
                    }

                    override fun apiTypeError(code: SMApiType?, msg: String?) {
                        defaultTypeErrorMsg(code, msg)
                    }

                    override fun apiFailure(cmd: SMApiCMD, t: Throwable) {
                        failureMsg(cmd, t)
                    }
                })
    }

    fun getRadarAnimateCodeAndTime(func: (code: String, time: String) -> Unit) {
        SmApi.apiGetRadarRadarAnimateCode(listener =
                object : SmApi.SmApiListener<GetRadarRadarAnimateCodeResp> {
                    override fun onSuccess(r: GetRadarRadarAnimateCodeResp) {
                        // func gets the code and time through the closure, which runs via
                        // activityCall.
                        activityCall(LiveActivityPresenterGetRadarAnimateCodeAndTimeOnSuccessClosure1x1(r, func, this@LiveActivityPresenter))
                    }

                    override fun apiTypeError(code: SMApiType?, msg: String?) {
                        defaultTypeErrorMsg(code, msg)
                    }

                    override fun apiFailure(cmd: SMApiCMD, t: Throwable) {
                        failureMsg(cmd, t)
                    }
                })
    }

    internal fun failureMsg(cmd: SMApiCMD, t: Throwable) {}

    /**
     * Only SAC3 shows the login_with_ot message with the flag set to true; null and every other
     * code show nothing.
     */
    internal fun defaultErrorMsg(code: SMApiCode?) {
        activityCall {
            if (code == SMApiCode.SAC3) {
                activity()?.showMsg(SmApp.appContext.getString(R.string.sm_login_with_ot), true)
            }
        }
    }

    /**
     * SAT2001 and SAT2003 map to fixed string resources with the flag set to true. Any other type,
     * null included, shows the server's msg with false, or nothing when msg is null.
     */
    internal fun defaultTypeErrorMsg(code: SMApiType?, msg: String?) {
        activityCall {
            when (code) {
                SMApiType.SAT2001 -> activity()?.showMsg(R.string.sm_please_revisit_and_operate, true)
                SMApiType.SAT2003 -> activity()?.showMsg(R.string.sm_login_with_ot, true)
                else -> if (msg != null) activity()?.showMsg(msg, false)
            }
        }
    }

    /**
     * Returns false when the callback's restricting activity or view is gone or no longer usable,
     * and true otherwise. With isPublic the caller's fn1 is never run. A null callback falls to
     * the else branch and counts as usable.
     */
    internal fun <P> doApiCallBack(callback: Callback<*, P>?, p: P?, isPublic: Boolean): Boolean {
        // isUseLC is a nullable Boolean: a cleared weak reference yields null, which the check
        // below treats the same as false.
        val isUseLC = when (callback) {
            is Callback.ActivityCb -> {
                // If the referenced object is a ComponentActivity, the callback is detached from
                // its lifecycle and its isRestrictObjCanUse flag decides. Any other object gives
                // false.
                callback.restrictLifecycleWK.get()?.run {
                    when (this) {
                        is ComponentActivity -> {
                            // Detach the callback from the activity lifecycle on the main thread
                            runBlocking(Dispatchers.Main) {
                                // Lifecycle observers are added and removed on the main thread. A
                                // failed cast or removal is only logged, and isRestrictObjCanUse
                                // is still read afterwards.
                                runCatching { lifecycle.removeObserver(callback as LifecycleObserver) }
                                        .onFailure { logger.warn("activity removeObserver error", it) }
                            }
                            callback.isRestrictObjCanUse
                        }
                        else -> false
                    }
                }
            }
            is Callback.ViewCb ->
                callback.restrictLifecycleWK.get()?.let { it is View && callback.isRestrictObjCanUse }
            else -> true
        }
        // Stops here for a cleared reference, an unusable target or a non-ComponentActivity.
        if (isUseLC != true) return false

        if (isPublic) {
            return true
        } else {
            // A null p skips fn1 but still returns true, as when the donate type-error closure
            // passes null.
            if (p != null) callback?.fn1?.invoke(p)
            return true
        }
    }
}
