/*
 * Drives DepositThBankOTPDialogFragment by sending each request through one shared ApiPolling
 * helper and passing the outcome back to the fragment. Every request resolves to a pair: the first
 * element, when non-null, is a status response and the second is the data response, and each
 * non-null element is handled in its own main-thread callback. Every method reads the session from
 * wrapper before its request starts and hands it to each runOnMainThreadInLifecycle call, which
 * binds the UI work to that session.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CreateOrderReq
import net.ku.ku.data.api.request.GetOrderReq
import net.ku.ku.data.api.request.ResetOTPReq
import net.ku.ku.data.api.request.UpdateAccountInfoReq
import net.ku.ku.data.api.request.UpdateOTPReq
import net.ku.ku.data.api.request.UpdateSelectedAccountNumberReq
import net.ku.ku.data.api.request.UpdateSelectedPhoneNumberReq
import net.ku.ku.data.api.response.GetInstantTransferBankRuleResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

class DepositThBankOTPDialogFragmentPresenter constructor(fragment: DepositThBankOTPDialogFragment)
    : FragmentPresenter<DepositThBankOTPDialogFragment>(fragment) {

    /**
     * One BaseModel backs the ApiPolling helper below, and every request in this presenter goes
     * through that single pair.
     */
    private val baseModel = BaseModel()
    private val apiPolling = BasePresenter.ApiPolling(baseModel)

    fun getInstantTransferBankRule() {
        // Read before the request starts, so each callback is scheduled against the session that
        // was current when the call began, not when the response arrived.
        val session = wrapper.session

        apiPolling.ApiGetInstantTransferBankRule()
                .done { resps ->
                    resps.first?.let {
                        // The status response's contents are not used here. Instead, the dialog
                        // gets the hard-coded rule from getDefaultRule.
                        runOnMainThreadInLifecycle({
                            fragment()?.setDefaultRule(getDefaultRule())
                        }, session)
                    }

                    // Both elements are checked independently. If both are non-null, both
                    // callbacks are scheduled, with the default rule scheduled first and the
                    // returned rule second.
                    resps.second?.let {
                        runOnMainThreadInLifecycle({
                            fragment()?.setRule(it.data)
                        }, session)
                    }
                }.fail {
                    runOnMainThreadInLifecycle(DepositThBankOTPDialogFragmentPresenterGetInstantTransferBankRuleClosure2x1(this), session)
                }
    }

    // Fallback rule applied when the bank rule request returns an error
    internal fun getDefaultRule() : GetInstantTransferBankRuleResp {
        // Builds a new response object on every call. The numeric limits and patterns are literal
        // values, not values read from the server.
        return GetInstantTransferBankRuleResp("", "", 6, 35, "^[A-Za-z0-9]{0,35}$", "^(?=.*[a-zA-z])[A-Za-z\\d]+$", 5, 35, "^[\\w\\`\\~\\!\\@\\#\\$\\%\\^\\&\\*\\(\\)\\-\\_\\=\\+\\[\\{\\]\\}\\&#92;\\|\\;\\:\\'\\&quot;\\,\\.\\?]{0,35}\$", "^(?=.*[a-zA-z])[A-Za-z\\d]+$")
    }

    fun getInstantTransferSetting() {
        val session = wrapper.session

        apiPolling.ApiGetInstantTransferSetting()
                .done { resps ->
                    resps.first?.let {
                        // The status branch passes the status response and the presenter to its
                        // closure object. The data branch below passes the presenter and the data
                        // response.
                        runOnMainThreadInLifecycle(DepositThBankOTPDialogFragmentPresenterGetInstantTransferSettingClosure1x1x1(it, this), session)
                    }

                    resps.second?.let {
                        runOnMainThreadInLifecycle(DepositThBankOTPDialogFragmentPresenterGetInstantTransferSettingClosure1x2x1(this, it), session)
                    }
                }.fail {
                    // Failure is reported directly here rather than through
                    // runOnMainThreadInLifecycle, so this call is not tied to the captured
                    // session.
                    KuHelper.onTaskFailure(ApiFailure.ApiGetInstantTransferSetting, it, fragment())
                }
    }

    fun createOrder(req: CreateOrderReq) {
        val session = wrapper.session

        apiPolling.ApiCreateOrder(req)
                .done { resps ->
                    resps.first?.let { statusResp ->
                        runOnMainThreadInLifecycle({
                            // A status error is reported before the loading indicator is
                            // dismissed. The success branch below does not dismiss loading in this
                            // presenter.
                            KuHelper.onApiStatusCode(statusResp, fragment())
                            fragment()?.dismissLoading()
                        }, session)
                    }

                    resps.second?.let { orderRespDataResp ->
                        runOnMainThreadInLifecycle({
                            // Only the inner data of the order response reaches the fragment, not
                            // the wrapper around it.
                            fragment()?.createOrderSuccess(orderRespDataResp.data)
                        }, session)
                    }
                }.fail {
                    runOnMainThreadInLifecycle({
                        // On failure the loading indicator is closed first. Then the failure is
                        // reported, with ApiFailure.ApiCreateOrder identifying which call failed.
                        fragment()?.dismissLoading()
                        KuHelper.onTaskFailure(ApiFailure.ApiCreateOrder, it, fragment())
                    }, session)
                }
    }

    fun getOrder(req: GetOrderReq) {
        val session = wrapper.session

        apiPolling.ApiGetOrder(req)
                .done { resps ->
                    resps.first?.let { statusResp ->
                        runOnMainThreadInLifecycle(DepositThBankOTPDialogFragmentPresenterGetOrderClosure1x1x1(statusResp, this), session)
                    }

                    resps.second?.let { getOrderRespDataResp ->
                        runOnMainThreadInLifecycle(DepositThBankOTPDialogFragmentPresenterGetOrderClosure1x2x1(this, getOrderRespDataResp), session)
                    }
                }.fail {
                    // As in getInstantTransferSetting, the failure is reported directly without
                    // the captured session.
                    KuHelper.onTaskFailure(ApiFailure.ApiGetOrder, it, fragment())
                }
    }

    fun updateAccountInfo(req: UpdateAccountInfoReq) {
        val session = wrapper.session
        // Each status, success and failure outcome is handed to its own closure object and
        // scheduled on the main thread with the captured session.
        apiPolling.ApiUpdateAccountInfo(req)
            .done { resps ->
                resps.first?.let {
                    runOnMainThreadInLifecycle(DepositThBankOTPDialogFragmentPresenterUpdateAccountInfoClosure1x1x1(it, this), session)
                }

                resps.second?.let {
                    // The success closure receives only the presenter, so the response body is not
                    // forwarded.
                    runOnMainThreadInLifecycle(DepositThBankOTPDialogFragmentPresenterUpdateAccountInfoClosure1x2x1(this), session)
                }
            }
            .fail {
                runOnMainThreadInLifecycle(DepositThBankOTPDialogFragmentPresenterUpdateAccountInfoClosure2x1(this, it), session)
            }
    }

    fun updateSelectedAccountNumber(req: UpdateSelectedAccountNumberReq) {
        val session = wrapper.session
        // Follows the same shape as updateAccountInfo. The status closure gets the status
        // response, and the success closure gets only the presenter.
        apiPolling.ApiUpdateSelectedAccountNumber(req)
            .done { resps ->
                resps.first?.let {
                    runOnMainThreadInLifecycle(
                        DepositThBankOTPDialogFragmentPresenterUpdateSelectedAccountNumberClosure1x1x1(it, this),
                        session
                    )
                }

                resps.second?.let {
                    runOnMainThreadInLifecycle(
                        DepositThBankOTPDialogFragmentPresenterUpdateSelectedAccountNumberClosure1x2x1(this),
                        session
                    )
                }
            }
            .fail {
                runOnMainThreadInLifecycle(DepositThBankOTPDialogFragmentPresenterUpdateSelectedAccountNumberClosure2x1(this, it), session)
            }
    }

    fun updateSelectedPhoneNumber(req: UpdateSelectedPhoneNumberReq) {
        val session = wrapper.session
        // Follows the same shape as updateSelectedAccountNumber, with its own closure objects for
        // status, success and failure.
        apiPolling.ApiUpdateSelectedPhoneNumber(req)
            .done { resps ->
                resps.first?.let {
                    runOnMainThreadInLifecycle(
                        DepositThBankOTPDialogFragmentPresenterUpdateSelectedPhoneNumberClosure1x1x1(it, this),
                        session
                    )
                }

                resps.second?.let {
                    runOnMainThreadInLifecycle(
                        DepositThBankOTPDialogFragmentPresenterUpdateSelectedPhoneNumberClosure1x2x1(this),
                        session
                    )
                }
            }
            .fail {
                runOnMainThreadInLifecycle(DepositThBankOTPDialogFragmentPresenterUpdateSelectedPhoneNumberClosure2x1(this, it), session)
            }
    }

    fun updateOTP(req: UpdateOTPReq) {
        val session = wrapper.session
        // Follows the same shape as the other update calls. The failure closure receives the error
        // so it can be reported.
        apiPolling.ApiUpdateOTP(req)
            .done { resps ->
                resps.first?.let {
                    runOnMainThreadInLifecycle(DepositThBankOTPDialogFragmentPresenterUpdateOTPClosure1x1x1(it, this), session)
                }

                resps.second?.let {
                    runOnMainThreadInLifecycle(DepositThBankOTPDialogFragmentPresenterUpdateOTPClosure1x2x1(this), session)
                }
            }
            .fail {
                runOnMainThreadInLifecycle(DepositThBankOTPDialogFragmentPresenterUpdateOTPClosure2x1(this, it), session)
            }
    }

    fun resetOTP(req: ResetOTPReq) {
        val session = wrapper.session
        apiPolling.ApiResetOTP(req)
            .done { resps ->
                resps.first?.let {
                    runOnMainThreadInLifecycle(DepositThBankOTPDialogFragmentPresenterResetOTPClosure1x1x1(it, this), session)
                }

                resps.second?.let {
                    // Unlike the other update calls, the success closure also receives the
                    // original request, so the reset request's values are available when success
                    // is handled.
                    runOnMainThreadInLifecycle(DepositThBankOTPDialogFragmentPresenterResetOTPClosure1x2x1(this, req), session)
                }
            }
            .fail {
                // The error is passed along with the presenter, so the failure is handled on the
                // main thread under the captured session.
                runOnMainThreadInLifecycle(DepositThBankOTPDialogFragmentPresenterResetOTPClosure2x1(this, it), session)
            }
    }
}
