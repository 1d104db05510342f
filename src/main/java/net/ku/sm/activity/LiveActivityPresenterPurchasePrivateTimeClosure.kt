/*
 * Sends a private-time purchase through SmApi and handles each outcome on the presenter. On
 * success, inside activityCall, the caller's callback receives the response first, whatever its
 * code. A SAC0 response then updates the cached deposit points for the returned coin type and
 * refreshes the activity, while other codes show the default error message. Type errors go through
 * doApiCallBack, and failures go to failureMsg.
 */
package net.ku.sm.activity

import kotlinx.coroutines.CoroutineScope
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.sm.api.SmApi
import net.ku.sm.api.req.CoinType
import net.ku.sm.api.req.PurchasePrivateTimeReq
import net.ku.sm.api.resp.PurchasePrivateTimeResp
import net.ku.sm.data.SmCache
import net.ku.sm.service.Callback
import net.ku.sm.value.SMApiCMD
import net.ku.sm.value.SMApiCode
import net.ku.sm.value.SMApiType

typealias PurchasePrivateTimeCallBack = Callback<*, PurchasePrivateTimeResp>

class LiveActivityPresenterPurchasePrivateTimeClosure(private val req: PurchasePrivateTimeReq, private val presenter: LiveActivityPresenter) :
    suspend (CoroutineScope, PurchasePrivateTimeCallBack?) -> PromiseD<Result<SmApi.SmApiResult<PurchasePrivateTimeResp>>> {

    override suspend fun invoke(scope: CoroutineScope, callback: PurchasePrivateTimeCallBack?): PromiseD<Result<SmApi.SmApiResult<PurchasePrivateTimeResp>>> = SmApi.apiPurchasePrivateTime(req, object : SmApi.SmApiListener<PurchasePrivateTimeResp> {
        override fun onSuccess(r: PurchasePrivateTimeResp) {
            presenter.activityCall {
                val code = SMApiCode.getEnum(r.error)
                if (code == SMApiCode.SAC0) {
                    presenter.doApiCallBack(callback, r, false)

                    // An unrecognised coinType leaves the block here, so the cache and the display
                    // stay unchanged even though the callback has already run.
                    val type = CoinType.getEnum(r.coinType) ?: return@activityCall

                    SmCache.updateDepositPoint(type, r.afterPoints)
                    presenter.activity()?.updateDepositPoint(type)
                } else {
                    presenter.doApiCallBack(callback, r, false)
                    presenter.defaultErrorMsg(code)
                }
            }
        }

        override fun apiTypeError(code: SMApiType?, msg: String?) {
            // The callback gets null with true as the third argument, and the default type-error
            // message appears only when that call returns true.
            if (presenter.doApiCallBack(callback, null, true)) presenter.defaultTypeErrorMsg(code, msg)
        }

        override fun apiFailure(cmd: SMApiCMD, t: Throwable) {
            presenter.failureMsg(cmd, t)
        }
    })
}
