/*
 * Sends a donate-gift request through SmApi and routes each listener outcome back to the
 * presenter. A success hands the response to a follow-up closure that runs through activityCall.
 * Type errors SAT2001 and SAT2003 go straight to doApiCallBack, and other type errors go to a
 * separate closure run via activityCall. Transport failures go to failureMsg.
 */
package net.ku.sm.activity

import kotlinx.coroutines.CoroutineScope
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.sm.api.SmApi
import net.ku.sm.api.req.DonateGiftReq
import net.ku.sm.api.resp.DonateGiftResp
import net.ku.sm.service.Callback
import net.ku.sm.value.SMApiCMD
import net.ku.sm.value.SMApiCode
import net.ku.sm.value.SMApiType

class LiveActivityPresenterDonateGiftClosure(private val req: DonateGiftReq, private val presenter: LiveActivityPresenter) :
    suspend (CoroutineScope, Callback<*, SMApiCode>?) -> PromiseD<Result<SmApi.SmApiResult<DonateGiftResp>>> {

    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, SMApiCode>?): PromiseD<Result<SmApi.SmApiResult<DonateGiftResp>>> = SmApi.apiDonateGift(req, object : SmApi.SmApiListener<DonateGiftResp> {
        override fun onSuccess(r: DonateGiftResp) {
            presenter.activityCall(LiveActivityPresenterDonateGiftOnSuccessClosure1x1x1(r, presenter, callback))
        }

        override fun apiTypeError(code: SMApiType?, msg: String?) {
            when (code) {
                // The callback gets a null response with true as the third argument, and the
                // default type-error message is shown only when doApiCallBack returns true.
                SMApiType.SAT2001, SMApiType.SAT2003 -> if (presenter.doApiCallBack(callback, null, true)) presenter.defaultTypeErrorMsg(code, msg)
                else -> presenter.activityCall(LiveActivityPresenterDonateGiftApiTypeErrorClosure1x1x1(presenter, callback))
            }
        }

        override fun apiFailure(cmd: SMApiCMD, t: Throwable) {
            presenter.failureMsg(cmd, t)
        }
    })
}
