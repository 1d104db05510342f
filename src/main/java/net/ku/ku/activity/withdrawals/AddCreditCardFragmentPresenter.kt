/*
 * Presenter for the add-bank-card screen: each public method builds or forwards a request, calls
 * one of four API helpers that share a single BaseModel, and handles the resulting task.
 * Successful results and failures are mostly passed to closure objects run through
 * runOnMainThreadInLifecycle, often with the session read before the request starts. Results
 * arrive as pairs whose first item is an ErrorResp and second a DataResp, and each item is checked
 * separately. checkDisposableServiceCallBackReturnCaptchaCode can chain into
 * createMemberServiceCenterCallback when the server answers "1". Only
 * getMemberWithdrawalBankInfoByAccountID writes to KuCache; the verification methods read account
 * ID and cell phone from it.
 */
package net.ku.ku.activity.withdrawals

import androidx.core.text.HtmlCompat
import androidx.core.util.Pair
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.withdrawals.fragment.AddCreditCardIdFragment
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CheckDisposableServiceCallBackReturnCaptchaCodeReq
import net.ku.ku.data.api.request.CreateCallbackReq
import net.ku.ku.data.api.request.CreateMemberWithdrawalBankInfoReq
import net.ku.ku.data.api.request.GetVerifyModeReq
import net.ku.ku.data.api.request.VerifyBankAccountExistReq
import net.ku.ku.data.api.request.VerifyCaptchaReq
import net.ku.ku.data.api.request.VerifyIdentityReq
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Key
import net.ku.ku.value.StatusCode
import net.ku.ku.value.VerifyUsage

class AddCreditCardFragmentPresenter(fragment: AddCreditCardIdFragment) :
    FragmentPresenter<AddCreditCardIdFragment>(fragment) {
    /**
     * Read once from string resources and given to the verify and member-info helpers; the
     * withdrawal and common helpers are built without it.
     */
    private val languageCode: String
    private val baseModel: BaseModel
    private val apiVerify: BasePresenter.ApiVerify
    private val apiWithdrawal: BasePresenter.ApiWithdrawal
    private var apiCommon: BasePresenter.ApiCommon
    private var apiMemberInfo: BasePresenter.ApiMemberInfo

    init {
        languageCode = AppApplication.applicationContext.getString(R.string.LanguageCode)
        // One BaseModel instance is shared by all four API helpers below.
        baseModel = BaseModel()

        apiVerify = BasePresenter.ApiVerify(baseModel!!, languageCode)
        apiWithdrawal = BasePresenter.ApiWithdrawal(baseModel)
        apiCommon = BasePresenter.ApiCommon(baseModel!!)
        apiMemberInfo = BasePresenter.ApiMemberInfo(baseModel!!, languageCode)
    }

    fun createMemberWithdrawalBankInfo(createMemberWithdrawalBankInfoReq: CreateMemberWithdrawalBankInfoReq) {
        val session = wrapper.session
        val task = apiWithdrawal.ApiCreateMemberWithdrawalBankInfo(createMemberWithdrawalBankInfoReq)
        // The fragment is looked up when the task completes, not when the request is sent, so a
        // fragment gone by then makes the whole result handler do nothing.
        task!!.done { result ->
            val fragment = fragment() ?: return@done

            // Both the error and the data item are tested, so if both are present the error
            // handling runs and then the success closure is still posted.
            if (result!!.first != null) {
                KuHelper.onApiStatusCode(result.first, fragment) { statusCode: ErrorResp ->
                    val code = StatusCode.getEnum(statusCode.error.code)
                    when (code) {
                        // SC14, SC1002 and SC1346 show the server message, parsed as compact HTML,
                        // in a blocking dialog and return true.
                        StatusCode.SC14 -> {
                            KuDialogHelper.showAndBlock(
                                DialogMessage(
                                    fragment(),
                                    HtmlCompat.fromHtml(statusCode.error.message, HtmlCompat.FROM_HTML_MODE_COMPACT)
                                )
                            )
                            return@onApiStatusCode true
                        }

                        StatusCode.SC1002, StatusCode.SC1346 -> {
                            KuDialogHelper.showAndBlock(
                                DialogMessage(
                                    fragment(),
                                    HtmlCompat.fromHtml(statusCode.error.message, HtmlCompat.FROM_HTML_MODE_COMPACT)
                                )
                            )
                            return@onApiStatusCode true
                        }

                        // These three codes are the only ones here whose handler returns false; it
                        // shows nothing itself.
                        StatusCode.SC4000, StatusCode.SC4001, StatusCode.SC4002 ->
                            return@onApiStatusCode false

                        else -> {
                            // Any other code is reported to the fragment as a create failure with
                            // the raw, unparsed message.
                            fragment.updateCreateResponseFail(statusCode.error.message)
                            return@onApiStatusCode true
                        }
                    }
                }
            }

            if (result.second != null) {
                runOnMainThreadInLifecycle(
                    AddCreditCardFragmentPresenterCreateMemberWithdrawalBankInfoClosure1x2x1(
                        this,
                        fragment
                    ), session
                )
            }
        }
        task.fail { exception: Throwable ->
            runOnMainThreadInLifecycle(
                AddCreditCardFragmentPresenterCreateMemberWithdrawalBankInfoClosure2x1(
                    exception, this
                )
            )
        }
    }

    fun verifyBankAccountExist(req: VerifyBankAccountExistReq) {
        val session = wrapper.session
        // Success and failure are each handed to a closure; only the failure closure gets the
        // session.
        val task = apiVerify.ApiVerifyBankAccountExist(req)
        task!!.done { result ->
            runOnMainThreadInLifecycle(
                AddCreditCardFragmentPresenterVerifyBankAccountExistClosure1x1(
                    this, result
                )
            )
        }
        task.fail { exception: Throwable ->
            runOnMainThreadInLifecycle(
                AddCreditCardFragmentPresenterVerifyBankAccountExistClosure2x1(
                    exception, this
                ), session
            )
        }
    }

    fun verifyIndentity(req: VerifyIdentityReq) {
        val session = wrapper.session
        // Same pattern as verifyBankAccountExist: the raw result goes to a success closure and the
        // exception to a failure closure with the session.
        val task = apiVerify.ApiVerifyIdentity(req)
        task!!.done { result ->
            runOnMainThreadInLifecycle(
                AddCreditCardFragmentPresenterVerifyIndentityClosure1x1(
                    this, result
                )
            )
        }
        task.fail { exception: Throwable ->
            runOnMainThreadInLifecycle(
                AddCreditCardFragmentPresenterVerifyIndentityClosure2x1(
                    exception, this
                ), session
            )
        }
    }

    fun verifyCaptcha(captchaCode: String, isConnectCustomerService: Boolean) {
        val session = wrapper.session
        val req = VerifyCaptchaReq()
        req.accountID = KuCache.getInstance().accountID
        req.cellPhone = KuCache.getInstance().cellPhone
        // The usage is a literal here, while getVerifyMode takes its usage from
        // VerifyUsage.BankCardAdd.
        req.verifyUsage = 15
        req.captchaCode = captchaCode
        // Inverted flag: a caller connecting to customer service (true) sends false, and a plain
        // SMS check (false) sends true.
        req.IsRunGeneralSMSStatus = !isConnectCustomerService
        // Captured at request time and reused by both the success block and the failure closure.
        val fragment = fragment()
        val task = apiVerify.ApiVerifyCaptcha(req)
        // The task result is a single nullable ErrorResp; null means the captcha passed.
        task!!.done { error: ErrorResp? ->
            runOnMainThreadInLifecycle({
                // The loading dialog is dismissed before the fragment check, so it closes even
                // when the fragment is gone.
                KuDialogHelper.dismissLoadingDialog()
                if (fragment == null) return@runOnMainThreadInLifecycle
                if (error != null) {
                    KuHelper.onApiStatusCode(error, fragment) { e: ErrorResp ->
                        if (StatusCode.getEnum(e.error.code) == StatusCode.SC1310) {
                            fragment.show1310Msg(e.error.message)
                            return@onApiStatusCode true
                        }
                        return@onApiStatusCode false
                    }
                    // Runs after any error, including SC1310, so the fragment is told of failure
                    // even after show1310Msg.
                    fragment.notifyVerifyCaptchaFail()
                } else {
                    // The verified code is handed back so the fragment can use it in its next
                    // request.
                    fragment.notifyVerifyCaptchaSuccess(captchaCode)
                }
            })
        }
        task.fail { exception: Throwable ->
            runOnMainThreadInLifecycle(
                AddCreditCardFragmentPresenterVerifyCaptchaClosure2x1(
                    fragment, exception, this
                ), session
            )
        }
    }

    fun getMemberWithdrawalBankInfoByAccountID() {
        val task = apiWithdrawal.ApiGetMemberWithdrawalBankInfoByAccountID()
        // No loading dialog and no UI update on success; the data is only cached under the
        // resource id of this API's string name.
        task!!.done { v ->
            if (v.second != null) {
                KuCache.getInstance().tag()
                    .put(R.string.ApiGetMemberWithdrawalBankInfoByAccountID, v.second!!.data)
            }
        }.fail { exception: Throwable ->
            runOnMainThreadInLifecycle(
                AddCreditCardFragmentPresenterGetMemberWithdrawalBankInfoByAccountIDClosure2x1(exception, this)
            )
        }
    }

    fun getVerifyMode(event: Int) {
        // Shown before the request; the done branch dismisses it on the callback thread before
        // posting the closure.
        KuDialogHelper.showLoadingDialog()
        val req = GetVerifyModeReq()
        req.verifyUsage = VerifyUsage.BankCardAdd.value
        req.accountID = KuCache.getInstance().accountID
        req.cellPhone = KuCache.getInstance().cellPhone
        val session = wrapper.session
        val task =
            apiCommon.ApiGetVerifyMode(req)
        task!!.done { v ->
            KuDialogHelper.dismissLoadingDialog()
            runOnMainThreadInLifecycle(
                AddCreditCardFragmentPresenterGetVerifyModeClosure1x1(v, this, event),
                session
            )
        }.fail { e: Throwable ->
            KuHelper.onTaskFailure(
                ApiFailure.ApiGetVerifyMode,
                e,
                fragment()
            )
        }
    }

    fun checkDisposableServiceCallBackReturnCaptchaCode(req: CheckDisposableServiceCallBackReturnCaptchaCodeReq) {
        KuDialogHelper.showLoadingDialog()
        val session = wrapper.session
        val task =
            apiMemberInfo.ApiCheckDisposableServiceCallBackReturnCaptchaCode(req)
        // Handles the server's verdict on the customer-service callback captcha; data is a string
        // status, matched case by case below.
        task!!.done { v ->
            if (v!!.first != null) {
                KuHelper.onApiStatusCode(
                    v.first,
                    fragment()
                ) { e ->
                    when (StatusCode.getEnum(e.error.code)) {
                        // These six codes return false and show nothing here; every other code
                        // gets a blocking dialog whose second argument is a closure built on this
                        // presenter.
                        StatusCode.SC4000, StatusCode.SC4001, StatusCode.SC4002,
                        StatusCode.TSC4000, StatusCode.SC4004, StatusCode.SC4014 -> {
                            return@onApiStatusCode false
                        }

                        else -> {
                            KuDialogHelper.showAndBlock(
                                DialogMessage(
                                    fragment(), e.error.message
                                ),
                                AddCreditCardFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x1x1x1(this)
                            )

                            return@onApiStatusCode true
                        }
                    }
                }
            }
            if (v.second != null) {
                when (v.second!!.data) {
                    "0", "NOT=0" -> {
                        runOnMainThreadInLifecycle(
                            AddCreditCardFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x1(
                                this
                            ), session
                        )
                        return@done
                    }

                    "1" -> {
                        // On "1" a callback request is built from the original request's question
                        // type, cell phone and account ID, with the fixed value 6 in the second
                        // position.
                        val createCallbackReq = CreateCallbackReq(
                            req.questionTypeID,
                            6,
                            req.cellPhone,
                            req.accountID
                        )

                        // The device GUID stored in shared preferences under Key.GUID is attached
                        // to the callback request.
                        createCallbackReq.fingerIDX =
                            MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString())
                        // Starts a second request from the callback thread; it shows its own
                        // loading dialog.
                        createMemberServiceCenterCallback(createCallbackReq)
                        return@done
                    }

                    "NOT=1" -> {
                        runOnMainThreadInLifecycle(
                            AddCreditCardFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x2(this),
                            session
                        )
                        return@done
                    }
                }
                if (v.second!!.data != "0" || v.second!!.data != "1") {
                    // Only data values not matched by the when above reach this point, and the
                    // full DataResp is handed to the closure.
                    runOnMainThreadInLifecycle(
                        AddCreditCardFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x3(
                            this, v.second!!
                        ), session
                    )
                }
            }
        }
        task.fail { e: Throwable ->
            KuHelper.onTaskFailure(
                ApiFailure.ApiCheckDisposableServiceCallBackReturnCaptchaCode,
                e,
                fragment()
            )
        }
    }

    /**
     * Second step after a "1" verdict: creates the service-center callback without SMS.
     */
    private fun createMemberServiceCenterCallback(createCallbackReq: CreateCallbackReq) {
        KuDialogHelper.showLoadingDialog()
        val session = wrapper.session
        val task = apiMemberInfo.ApiCreateCallbackServiceWithNoSMS(createCallbackReq)
        task!!.done { v ->
            if (v!!.first != null) {
                // Called with no handler lambda, unlike the other onApiStatusCode calls in this
                // presenter.
                KuHelper.onApiStatusCode(
                    v.first,
                    fragment()
                )
            }
            if (v.second != null) {
                // The whole DataResp goes to the closure, and the session read before this request
                // is passed along with it.
                runOnMainThreadInLifecycle(
                    AddCreditCardFragmentPresenterCreateMemberServiceCenterCallbackClosure1x2x1(
                        this,
                        v.second!!
                    ), session
                )
            }
        }.fail { e: Throwable ->
            KuHelper.onTaskFailure(
                ApiFailure.ApiCreateCallbackServiceWithNoSMS,
                e,
                fragment()
            )
        }
    }
}
