/*
 * Defines the client entry points for the SM API. Most public calls in the companion build a
 * PromiseD from a closure that is specific to the request. They then build a second PromiseD from
 * that first promise, the call's SMApiCMD and a listener, which may be null. That outer promise
 * yields a Result holding an SmApiResult. Its three cases match the parameters of the three
 * SmApiListener callbacks. Test login and the speed-test calls skip the second wrapping and return
 * the first promise directly.
 */
package net.ku.sm.api

import com.google.gson.reflect.TypeToken
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.sm.api.req.CheckLoginReq
import net.ku.sm.api.req.DonateGiftReq
import net.ku.sm.api.req.GetDepositPointReq
import net.ku.sm.api.req.GetIPReq
import net.ku.sm.api.req.GetPrivateTimeReq
import net.ku.sm.api.req.GetRadarRadarAnimateCodeReq
import net.ku.sm.api.req.GetRadarSettingReq
import net.ku.sm.api.req.GetStreamerSecurityCodeReq
import net.ku.sm.api.req.InPrivateRoomReq
import net.ku.sm.api.req.PurchasePrivateTimeReq
import net.ku.sm.api.req.SettlePrivateTimeReq
import net.ku.sm.api.req.TestLoginReq
import net.ku.sm.api.req.UpdateAvatarReq
import net.ku.sm.api.resp.ApiResp
import net.ku.sm.api.resp.ApiResponse
import net.ku.sm.api.resp.DonateGiftResp
import net.ku.sm.api.resp.GetDepositPointResp
import net.ku.sm.api.resp.GetFirstInfoResp
import net.ku.sm.api.resp.GetIPResp
import net.ku.sm.api.resp.GetPrivateTimeResp
import net.ku.sm.api.resp.GetRSInfoResp
import net.ku.sm.api.resp.GetRadarRadarAnimateCodeResp
import net.ku.sm.api.resp.GetRadarSettingResp
import net.ku.sm.api.resp.GetStreamerSecurityCodeResp
import net.ku.sm.api.resp.PurchasePrivateTimeResp
import net.ku.sm.api.resp.UpdateAvatarResp
import net.ku.sm.value.SMApiCMD
import net.ku.sm.value.SMApiType

class SmApi {

    /**
     * Outcome of one wrapped call. It is covariant in R, so a result for a subtype can be used
     * where one for a supertype is expected. Only ApiSuccess holds a value of R; the other two
     * cases use R only as a type parameter.
     */
    sealed class SmApiResult<out R> {
        /**
         * Holds the typed response body for the call.
         */
        data class ApiSuccess<out R>(val r: R) : SmApiResult<R>()
        /**
         * Both fields are nullable, so anyone handling this case must cope with a missing code or
         * message.
         */
        data class ApiTypeError<out R>(val code: SMApiType?, val msg: String?) : SmApiResult<R>()
        /**
         * Pairs the thrown error with the command that produced it, so a single handler can tell
         * calls apart.
         */
        data class ApiFailure<out R>(val cmd: SMApiCMD, val t: Throwable) : SmApiResult<R>()
    }


    /**
     * Has no fields, so the calls share no state through this object.
     */
    companion object {
        /**
         * @param req {CheckLoginReq}
         * @param listener {SmApiListener<ApiResp>}
         */
        fun apiCheckLogin(req: CheckLoginReq, listener: SmApiListener<ApiResp>): PromiseD<Result<SmApiResult<ApiResp>>> {
            // First stage: a promise built only from the request, through a closure made for this
            // one command.
            val d = PromiseD.of(block = SmApiCompanionApiCheckLoginClosure(req))
            // The command travels with the second stage, so ApiFailure results and listener
            // callbacks can name the call.
            val cmd = SMApiCMD.CheckLogin
            // Second stage: built from the first promise, the listener and the command, and typed
            // as SmApiResult of ApiResp. The value of d is not used again in this method.
            return PromiseD.of(block = SmApiCompanionApiCheckLoginInlinedApiEventClosure(d, listener, cmd))
        }

        /**
         * 捐獻禮物
         * @param req {DonateGiftReq}
         * @param listener {SmApiListener<DonateGiftResp>}
         */
        fun apiDonateGift(req: DonateGiftReq, listener: SmApiListener<DonateGiftResp>): PromiseD<Result<SmApiResult<DonateGiftResp>>> {
            val d = PromiseD.of(block = SmApiCompanionApiDonateGiftClosure(req))
            val cmd = SMApiCMD.DonateGift
            return PromiseD.of(block = SmApiCompanionApiDonateGiftInlinedApiEventClosure(d, listener, cmd))
        }

        /**
         * 取得充值點數
         * @param req {GetDepositPointReq}
         * @param listener {SmApiListener<GetDepositPointResp>}
         */
        fun apiGetDepositPoint(
            req: GetDepositPointReq,
            strategy: Int,
            cacheTime: Long,
            listener: SmApiListener<GetDepositPointResp>
        ): PromiseD<Result<SmApiResult<GetDepositPointResp>>> {
            // The closure takes cacheTime, strategy and req, which is the reverse of this method's
            // parameter order. Both sides must stay in step when either one is edited.
            val d = PromiseD.of(block = SmApiCompanionApiGetDepositPointClosure(cacheTime, strategy, req))
            val cmd = SMApiCMD.GetDepositPoint
            return PromiseD.of(block = SmApiCompanionApiGetDepositPointInlinedApiEventClosure(d, listener, cmd))
        }

        /**
         * 更改會員頭像
         * @param req {UpdateAvatarReq}
         * @param listener {SmApiListener<UpdateAvatarResp>}
         */
        fun apiUpdateAvatar(req: UpdateAvatarReq, listener: SmApiListener<UpdateAvatarResp>): PromiseD<Result<SmApiResult<UpdateAvatarResp>>> {
            val d = PromiseD.of(block = SmApiCompanionApiUpdateAvatarClosure(req))
            val cmd = SMApiCMD.UpdateAvatar
            return PromiseD.of(block = SmApiCompanionApiUpdateAvatarInlinedApiEventClosure(d, listener, cmd))
        }

        /**
         * 測試登入
         * @param req {TestLoginReq}
         */

        fun apiTestLogin(req: TestLoginReq): PromiseD<Result<ApiResp>> =
            PromiseD.of(block = SmApiCompanionApiTestLoginClosure(req))

        /**
         * @param entranceType 進入房間的方式
         */
        fun apiGetFirstInfo(entranceType: Int): PromiseD<Result<SmApiResult<GetFirstInfoResp>>> {
            // Only the room-entry mode is sent; no request object is built.
            val d = PromiseD.of(block = SmApiCompanionApiGetFirstInfoClosure(entranceType))
            val cmd = SMApiCMD.GetFirstInfo
            // Passes null as the listener and uses the Default closure variant, so callers get the
            // outcome only from the returned promise.
            return PromiseD.of(block = SmApiCompanionApiGetFirstInfoInlinedApiEventDefaultClosure(d, null, cmd))
        }


        /**
         * 購買私密房時間
         * @param req {PurchasePrivateTimeReq}
         * @param listener {SmApiListener<PurchasePrivateTimeResp>}
         */

        fun apiPurchasePrivateTime(
            req: PurchasePrivateTimeReq,
            listener: SmApiListener<PurchasePrivateTimeResp>
        ): PromiseD<Result<SmApiResult<PurchasePrivateTimeResp>>> {
            val d = PromiseD.of(block = SmApiCompanionApiPurchasePrivateTimeClosure(req))
            val cmd = SMApiCMD.PurchasePrivateTime
            return PromiseD.of(block = SmApiCompanionApiPurchasePrivateTimeInlinedApiEventClosure(d, listener, cmd))
        }

        /**
         * 進入私密房Api
         * @param req {InPrivateRoomReq}
         * @param listener {SmApiListener<ApiResponse<String>>}
         */
        fun apiInPrivateRoom(
            req: InPrivateRoomReq,
            listener: SmApiListener<ApiResponse<String>>
        ): PromiseD<Result<SmApiResult<ApiResponse<String>>>> {
            val d = PromiseD.of(block = SmApiCompanionApiInPrivateRoomClosure(req))
            val cmd = SMApiCMD.InPrivateRoom
            return PromiseD.of(block = SmApiCompanionApiInPrivateRoomInlinedApiEventClosure(d, listener, cmd))
        }

        /**
         * 結算私密房累計時間
         * @param req {SettlePrivateTimeReq}
         * @param listener {SmApiListener<ApiResp>}
         */
        fun apiSettlePrivateTime(req: SettlePrivateTimeReq, listener: SmApiListener<ApiResp>): PromiseD<Result<SmApiResult<ApiResp>>> {
            val d = PromiseD.of(block = SmApiCompanionApiSettlePrivateTimeClosure(req))
            val cmd = SMApiCMD.SettlePrivateTime
            return PromiseD.of(block = SmApiCompanionApiSettlePrivateTimeInlinedApiEventClosure(d, listener, cmd))
        }

        /**
         * getPrivateTime Api
         * @param req {GetPrivateTimeReq}
         * @param listener {SmApiListener<GetPrivateTimeResp>}
         */
        fun apiGetPrivateTime(req: GetPrivateTimeReq, listener: SmApiListener<GetPrivateTimeResp>): PromiseD<Result<SmApiResult<GetPrivateTimeResp>>> {
            val d = PromiseD.of(block = SmApiCompanionApiGetPrivateTimeClosure(req))
            val cmd = SMApiCMD.GetPrivateTime
            return PromiseD.of(block = SmApiCompanionApiGetPrivateTimeInlinedApiEventClosure(d, listener, cmd))
        }

        // 將 API 回應包成 SmApiResult 並通知 listener
        private inline fun <reified R> PromiseD<Result<ApiResponse<String>>>.apiEvent(
            cmd: SMApiCMD,
            listener: SmApiListener<R>? = null
        ): PromiseD<Result<SmApiResult<R>>> =
            PromiseD.of(block = SmApiCompanionApiEventClosure(this, listener, cmd, object : TypeToken<R>() {}.type))

        /**
         * 取得雷達設定
         * @param req {GetRadarSettingReq}
         */
        fun apiGetRadarSetting(req: GetRadarSettingReq = GetRadarSettingReq()): PromiseD<Result<SmApiResult<GetRadarSettingResp>>> {
            // Without an explicit request, the default argument builds a new GetRadarSettingReq on
            // each call.
            val d = PromiseD.of(block = SmApiCompanionApiGetRadarSettingClosure(req))
            val cmd = SMApiCMD.GetRadarSetting
            // As in apiGetFirstInfo, no listener is given, so the result must be read from the
            // returned promise.
            return PromiseD.of(block = SmApiCompanionApiGetRadarSettingInlinedApiEventDefaultClosure(d, null, cmd))
        }

        /**
         * 取得雷達動畫設定
         * @param req {GetRadarRadarAnimateCodeReq}
         * @param listener {SmApiListener<GetRadarRadarAnimateCodeResp>}
         */
        fun apiGetRadarRadarAnimateCode(
            req: GetRadarRadarAnimateCodeReq = GetRadarRadarAnimateCodeReq(),
            listener: SmApiListener<GetRadarRadarAnimateCodeResp>
        ): PromiseD<Result<SmApiResult<GetRadarRadarAnimateCodeResp>>> {
            // The request has a default but the listener does not. A caller that relies on the
            // default request must therefore pass the listener by name.
            val d = PromiseD.of(block = SmApiCompanionApiGetRadarRadarAnimateCodeClosure(req))
            val cmd = SMApiCMD.GetRadarRadarAnimateCode
            return PromiseD.of(block = SmApiCompanionApiGetRadarRadarAnimateCodeInlinedApiEventClosure(d, listener, cmd))
        }

        /**
         * 取得進入房間安全碼
         */
        fun apiGetStreamerSecurityCode(
            req: GetStreamerSecurityCodeReq?,
            listener: SmApiListener<GetStreamerSecurityCodeResp>
        ): PromiseD<Result<SmApiResult<GetStreamerSecurityCodeResp>>> {
            // The request is nullable here and is passed to the closure unchanged, with no null
            // check.
            val d = PromiseD.of(block = SmApiCompanionApiGetStreamerSecurityCodeClosure(req))
            val cmd = SMApiCMD.GetStreamerSecurityCode
            return PromiseD.of(block = SmApiCompanionApiGetStreamerSecurityCodeInlinedApiEventClosure(d, listener, cmd))
        }

        /**
         * Uses a default request and no listener, in the same way as apiGetRadarSetting.
         */
        fun apiGetIP(req: GetIPReq = GetIPReq()): PromiseD<Result<SmApiResult<GetIPResp>>> {
            val d = PromiseD.of(block = SmApiCompanionApiGetIPClosure(req))
            val cmd = SMApiCMD.GetIP
            return PromiseD.of(block = SmApiCompanionApiGetIPInlinedApiEventDefaultClosure(d, null, cmd))
        }

        /**
         * 取得RS房間資訊
         */
        fun apiGetRSInfo(listener: SmApiListener<GetRSInfoResp>): PromiseD<Result<SmApiResult<GetRSInfoResp>>> {
            // The closure takes no arguments, so this call carries no caller data.
            val d = PromiseD.of(block = SmApiCompanionApiGetRSInfoClosure())
            val cmd = SMApiCMD.GetRSInfo
            return PromiseD.of(block = SmApiCompanionApiGetRSInfoInlinedApiEventClosure(d, listener, cmd))
        }

        //測試用API
        fun speedTest(): PromiseD<Result<String?>> =
            PromiseD.of(block = SmApiCompanionSpeedTestClosure())

        /**
         * Unlike the other speed tests, this one takes a cache keep time. It defaults to 0 and is
         * passed to the closure as is.
         */
        fun speedTestDownAPI(cacheKeepTime: Long = 0): PromiseD<Result<String?>> =
            PromiseD.of(block = SmApiCompanionSpeedTestDownAPIClosure(cacheKeepTime))

        /**
         * Returns the raw string result, with no SMApiCMD tag and no SmApiResult wrapping.
         */
        fun speedTestImgAPI(): PromiseD<Result<String?>> =
            PromiseD.of(block = SmApiCompanionSpeedTestImgAPIClosure())

        /**
         * Like the other speed tests, it yields a nullable String inside a Result and takes no
         * listener.
         */
        fun speedTestMemberAPI(): PromiseD<Result<String?>> =
            PromiseD.of(block = SmApiCompanionSpeedTestMemberAPIClosure())
    }


    /**
     * Contravariant in R, so a listener written for a supertype, such as Any, can be passed to any
     * call that expects a narrower type.
     */
    interface SmApiListener<in R> {
        /**
         * Takes a value of the same type that ApiSuccess holds.
         */
        fun onSuccess(r: R)

        /**
         * Takes the same command-and-error pair that ApiFailure carries.
         */
        fun apiFailure(cmd: SMApiCMD, t: Throwable)

        /**
         * Code and msg may be null, as the fields of ApiTypeError may.
         */
        fun apiTypeError(code: SMApiType?, msg: String?)
    }
}
