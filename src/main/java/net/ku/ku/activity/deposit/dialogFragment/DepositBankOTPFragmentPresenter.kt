/*
 * Presenter for the bank OTP deposit dialog. Each public method sends one request through the
 * shared apiPolling object and routes the outcome back to the fragment. Each result is a pair: the
 * first slot holds a status value that is handed to KuHelper.onApiStatusCode or to a closure, and
 * the second holds the successful response. Either slot, both or neither may be set, and each
 * non-null slot is handled on its own. UI work is posted through runOnMainThreadInLifecycle with
 * the session read before the request, while getDefaultRule builds a fallback rule without any
 * request.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CreateOrderReq
import net.ku.ku.data.api.request.GetOrderReq
import net.ku.ku.data.api.request.ResetOTPReq
import net.ku.ku.data.api.request.UpdateAccountInfoReq
import net.ku.ku.data.api.request.UpdateCaptchaTextReq
import net.ku.ku.data.api.request.UpdateIDNumberReq
import net.ku.ku.data.api.request.UpdateLoginOTPReq
import net.ku.ku.data.api.request.UpdateOTPReq
import net.ku.ku.data.api.request.UpdateSelectedAccountNumberReq
import net.ku.ku.data.api.response.GetInstantTransferBankRuleResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

class DepositBankOTPFragmentPresenter(fragment: BankOTPDialogFragment) : FragmentPresenter<BankOTPDialogFragment>(fragment){

    /**
     * Each presenter builds its own BaseModel, and apiPolling wraps it, so every request from this
     * presenter goes through this one model instance.
     */
    private val baseModel = BaseModel()
    private val apiPolling = BasePresenter.ApiPolling(baseModel)

    fun getInstantTransferBankRule(){
        // The session is read before the request starts, so each posted block carries the session
        // from request time, not whatever the wrapper holds when the response arrives.
        val session = wrapper.session
        apiPolling.ApiGetInstantTransferBankRule().done { pair ->
            pair.first?.let {
                // Status handling runs directly in the done callback rather than in a posted
                // block, and the closure posted afterwards receives only the presenter, not the
                // status value.
                KuHelper.onApiStatusCode(it, fragment())
                runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterGetInstantTransferBankRuleClosure1x1x1(this), session)
            }

            // This is not an else branch: if both slots are set, both blocks run, and if neither
            // is set, nothing reaches the fragment.
            pair.second?.let {
                runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterGetInstantTransferBankRuleClosure1x2x1(this, it), session)
            }
        }.fail {
            // The shared failure handler runs first, and then a closure is posted, just as on the
            // status-value path.
            KuHelper.onTaskFailure(ApiFailure.ApiGetInstantTransferBankRule, it, fragment())
            runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterGetInstantTransferBankRuleClosure2x1(this), session)
        }
    }

    fun getInstantTransferSetting(){
        val session = wrapper.session
        // Unlike getInstantTransferBankRule, a status value or a failure here posts nothing to the
        // fragment, and only a successful response is forwarded through a closure.
        apiPolling.ApiGetInstantTransferSetting().done { pair ->
            pair.first?.let {
                KuHelper.onApiStatusCode(it, fragment())
            }

            pair.second?.let {
                runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterGetInstantTransferSettingClosure1x2x1(this, it), session)
            }
        }.fail {
            KuHelper.onTaskFailure(ApiFailure.ApiGetInstantTransferSetting, it, fragment())
        }
    }

    fun createOrder(req: CreateOrderReq){
        val session = wrapper.session
        apiPolling.ApiCreateOrder(req).done {pair ->
            pair.first?.let {
                // Both steps run in one posted block, so loading is dismissed before the status
                // handler runs. If fragment() returns null, the safe call skips the dismiss.
                runOnMainThreadInLifecycle({
                    fragment()?.dismissLoading()
                    KuHelper.onApiStatusCode(it, fragment())
                }, session)
            }

            pair.second?.let {
                runOnMainThreadInLifecycle({
                    // Only the data field of the response is handed to the fragment.
                    fragment()?.createOrderSuccess(it.data)
                }, session)

            }
        }.fail {
            // On this path KuHelper.onTaskFailure is not called here, and the throwable goes
            // straight into the posted closure.
            runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterCreateOrderClosure2x1(this, it), session)
        }
    }

    fun getOrder(req: GetOrderReq){
        val session = wrapper.session
        apiPolling.ApiGetOrder(req).done { pair ->
            pair.first?.let {
                // Here both the status value and the response object are passed into their
                // closures, while the update methods below give their success closures only the
                // presenter.
                runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterGetOrderClosure1x1x1(this, it), session)
            }

            pair.second?.let {
                runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterGetOrderClosure1x2x1(this, it), session)
            }
        }.fail {
            runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterGetOrderClosure2x1(this, it), session)
        }
    }

    fun updateAccountInfo(req: UpdateAccountInfoReq){
        val session = wrapper.session
        apiPolling.ApiUpdateAccountInfo(req).done { pair ->
            pair.first?.let {
                // The response body is not forwarded on success; only the status value and the
                // throwable travel on the other two paths.
                runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterUpdateAccountInfoClosure1x1x1(it, this), session)
            }

            pair.second?.let {
                runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterUpdateAccountInfoClosure1x2x1(this), session)
            }
        }.fail {
            runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterUpdateAccountInfoClosure2x1(this, it), session)
        }
    }

    fun updateSelectedAccountNumber(req: UpdateSelectedAccountNumberReq){
        val session = wrapper.session
        // This follows the same three-way split as updateAccountInfo, with the status value, the
        // bare presenter or the throwable passed to the matching closure.
        apiPolling.ApiUpdateSelectedAccountNumber(req).done { pair ->
            pair.first?.let {
                runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterUpdateSelectedAccountNumberClosure1x1x1(it, this), session)
            }

            pair.second?.let {
                runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterUpdateSelectedAccountNumberClosure1x2x1(this), session)

            }
        }.fail {e->
            runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterUpdateSelectedAccountNumberClosure2x1(e, this), session)
        }
    }

    fun updateCaptchaText(req: UpdateCaptchaTextReq){
        val session = wrapper.session
        apiPolling.ApiUpdateCaptchaText(req).done { pair ->
            pair.first?.let {
                runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterUpdateCaptchaTextClosure1x1x1(it, this), session)
            }

            pair.second?.let {
                runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterUpdateCaptchaTextClosure1x2x1(this), session)
            }
        }.fail {
            runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterUpdateCaptchaTextClosure2x1(it, this), session)
        }
    }

    fun updateOTP(req: UpdateOTPReq){
        val session = wrapper.session
        // Each path posts exactly one closure and calls no KuHelper method directly, so all status
        // and failure handling for the OTP update lives in those closures.
        apiPolling.ApiUpdateOTP(req).done { pair ->
            pair.first?.let {
                runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterUpdateOTPClosure1x1x1(it, this), session)
            }

            pair.second?.let {
                runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterUpdateOTPClosure1x2x1(this), session)
            }
        }.fail {
            runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterUpdateOTPClosure2x1(it, this), session)
        }
    }

    fun resetOTP(req: ResetOTPReq){
        val session = wrapper.session
        apiPolling.ApiResetOTP(req).done { pair ->
            pair.first?.let {
                runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterResetOTPClosure1x1x1(it, this), session)
            }

            pair.second?.let {
                // This is the only success closure in this presenter that also receives the
                // original request object.
                runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterResetOTPClosure1x2x1(this, req), session)

            }
        }.fail {
            runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterResetOTPClosure2x1(this, it), session)
        }
    }

    fun updateIDNumber(req: UpdateIDNumberReq){
        val session = wrapper.session
        apiPolling.ApiUpdateIDNumber(req).done {pair ->
            pair.first?.let {
                runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterUpdateIDNumberClosure1x1x1(it, this), session)
            }

            pair.second?.let {
                runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterUpdateIDNumberClosure1x2x1(this), session)
            }
        }.fail {
            runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterUpdateIDNumberClosure2x1(it, this), session)
        }
    }

    fun updateLoginOTP(req: UpdateLoginOTPReq){
        val session = wrapper.session
        // This uses the same pattern as updateIDNumber: the status value, the presenter alone or
        // the throwable goes to the matching closure, each on the main thread under the captured
        // session.
        apiPolling.ApiUpdateLoginOTP(req).done {pair ->
            pair.first?.let {
                runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterUpdateLoginOTPClosure1x1x1(it, this), session)
            }

            pair.second?.let {
                runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterUpdateLoginOTPClosure1x2x1(this), session)
            }
        }.fail {
            runOnMainThreadInLifecycle(DepositBankOTPFragmentPresenterUpdateLoginOTPClosure2x1(it, this), session)
        }
    }

    /**
     * This builds a fixed rule locally, with a new object on every call and no request or session
     * involved. Its string fields are empty, two fields are null, and the first pattern accepts
     * zero to 35 ASCII letters or digits.
     */
    internal fun getDefaultRule(): GetInstantTransferBankRuleResp {
        return GetInstantTransferBankRuleResp("",  "", 6, 35, "^[A-Za-z0-9]{0,35}$", null, 5, 35, "^[\\w\\`\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\-\\_\\=\\+\\[\\{\\]\\}\\&#92;\\|\\;\\:\\'\\&quot;\\,\\.\\?]{0,35}$", null)
    }
}
