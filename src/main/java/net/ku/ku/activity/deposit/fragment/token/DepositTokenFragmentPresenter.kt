/*
 * Drives a token deposit screen by running its API calls and pushing each result to the fragment.
 * getInfoData runs the payment-list and USDT-rate requests together through a
 * DefaultDeferredManager on JobManager.service, then dismisses the loading dialog or restarts both
 * requests. Each API result is a Pair of error and data that is checked separately, so the error
 * and the data handling can both run for one response. Most UI updates capture wrapper.session
 * before the request and pass it to runOnMainThreadInLifecycle.
 */
package net.ku.ku.activity.deposit.fragment.token

import androidx.core.util.Pair
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CheckCryptoCurrencyRateReq
import net.ku.ku.data.api.request.GetCryptoCurrencyRateReq
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetCryptoCurrencyRateResp
import net.ku.ku.data.api.response.GetPaymentResItem
import net.ku.ku.exception.ApiResponseParseException
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode
import org.jdeferred2.DonePipe
import org.jdeferred2.Promise
import org.jdeferred2.impl.DefaultDeferredManager

class DepositTokenFragmentPresenter(fragment: DepositTokenFragment) :
    FragmentPresenter<DepositTokenFragment>(fragment) {

    /**
     * One BaseModel is shared by apiDeposit and apiCommon.
     */
    val baseModel = BaseModel()
    val apiDeposit = BasePresenter.ApiDeposit(baseModel)
    val apiCommon = BasePresenter.ApiCommon(baseModel)
    /**
     * A success only dismisses the loading dialog, because each sub-request has already updated
     * the fragment. A TSC6002 parse failure calls this again with the same amt and leaves the
     * dialog showing.
     */
    fun getInfoData(amt: Long) {
        DefaultDeferredManager(JobManager.service)
            .`when`(listOf(getPayment(amt), getCryptoCurrencyRate()))
            .done {
                KuDialogHelper.dismissLoadingDialog()
            }.fail { reject ->
                val rejection = reject.reject
                // The rejection is the reject value of the failing sub-promise, so only parse
                // errors that carry an errorResp can trigger the restart.
                if (rejection is ApiResponseParseException) {
                    // TSC6002 restarts the whole request
                    if (StatusCode.getEnum(rejection.errorResp.error.code) == StatusCode.TSC6002) {
                        getInfoData(amt)
                        return@fail
                    }
                }
                KuDialogHelper.dismissLoadingDialog()
            }
    }

    fun getPayment(amt: Long): Promise<ErrorResp, Throwable, Void> {
        // DepositType and Amt are the request keys, with amt passed unchanged.
        val param = hashMapOf("DepositType" to 22, "Amt" to amt)
        // The session is read before the request is sent, so the error callback is bound to the
        // session that started it.
        val session = wrapper.session

        // The error and data branches are independent, and the piped promise is built from the
        // error part, which may be null.
        return apiDeposit.ApiGetPayment(param, this::class.java.simpleName).pipe(DonePipe<Pair<ErrorResp, DataResp<List<GetPaymentResItem>>>, ErrorResp, Throwable, Void> {
            if (it.first != null) {
                runOnMainThreadInLifecycle({
                    when (StatusCode.getEnum(it.first!!.error.code)) {
                        // SC1003 gets its own payment error view, and every other code goes to the
                        // shared status handler.
                        StatusCode.SC1003 -> {
                            fragment()?.updatePaymentError()
                        }

                        else -> {
                            KuHelper.onApiStatusCode(it.first, fragment())
                        }
                    }
                }, session)
            }
            if (it.second != null) {
                // Unlike the error branch above, this update is scheduled without the captured
                // session.
                runOnMainThreadInLifecycle({
                    fragment()?.updatePayment(it.second!!.data)
                })
            }
            BasePresenter.ApiDefaultPromise().promise(it.first)
        }).fail { reason ->
            KuHelper.onTaskFailure(
                ApiFailure.ApiGetPayment,
                reason,
                fragment()
            )
        }
    }

    private fun getCryptoCurrencyRate(): Promise<ErrorResp, Throwable, Void> {
        val session = wrapper.session
        // The rate is requested for the fixed currency code "USDT".
        val param = GetCryptoCurrencyRateReq("USDT")

        return apiDeposit.ApiGetCryptoCurrencyRate(param).pipe(DonePipe<Pair<ErrorResp, DataResp<GetCryptoCurrencyRateResp>>, ErrorResp, Throwable, Void> {
            if (it.first != null) {
                // This status handling runs directly on the callback thread, not through
                // runOnMainThreadInLifecycle.
                KuHelper.onApiStatusCode(it.first, fragment())
            }
            if (it.second != null) {
                runOnMainThreadInLifecycle({
                    fragment()?.updateRate(it.second!!.data.cryptoCurrencyRate)
                }, session)
            }
            BasePresenter.ApiDefaultPromise().promise(it.first)
        }).fail { reason ->
            KuHelper.onTaskFailure(
                ApiFailure.ApiGetCryptoCurrencyRate,
                reason,
                fragment()
            )
        }
    }

    /**
     * amt is handed back unchanged to checkRateResult alongside the server's check data.
     */
    fun checkCryptoCurrencyRate(req: CheckCryptoCurrencyRateReq, amt: CharSequence) {
        val session = wrapper.session

        // This uses done instead of pipe and returns nothing, so callers cannot chain on it, and
        // failures reach only onTaskFailure.
        apiDeposit.ApiCheckCryptoCurrencyRate(req).done {
            if (it.first != null) {
                KuHelper.onApiStatusCode(it.first, fragment())
            }

            if (it.second != null) {
                runOnMainThreadInLifecycle({
                    fragment()?.checkRateResult(it.second!!.data, amt)
                }, session)
            }
        }.fail { reason ->
            KuHelper.onTaskFailure(
                ApiFailure.ApiCheckCryptoCurrencyRate,
                reason,
                fragment()
            )
        }
    }

    /**
     * isInit is forwarded as-is to setDigitalPlatformList.
     */
    fun getDigitalPlatformList(isInit: Boolean) {
        val session = wrapper.session

        apiCommon.ApiGetDigitalPlatformList().done {
            if (it.first != null) {
                KuHelper.onApiStatusCode(it.first, fragment())
            }

            if (it.second != null) {
                runOnMainThreadInLifecycle({
                    fragment()?.setDigitalPlatformList(it.second!!.data, isInit)
                }, session)
            }
        }.fail { reason ->
            KuHelper.onTaskFailure(
                ApiFailure.ApiGetDigitalPlatformList,
                reason,
                fragment()
            )
        }
    }
}
