/*
 * Drives the member-registration screen's server calls: each method fires one asynchronous request
 * through one of the API helpers built below and hands the outcome back to
 * NewMemberRegisterFragment. Replies come as a Pair of an error part and a data part, or as a lone
 * nullable ErrorResp, and each part is routed on its own, either to KuHelper's status-code
 * handling or to a dedicated closure object. Every closure is posted with
 * runOnMainThreadInLifecycle together with the wrapper session read before the request went out.
 * Most failure branches report through KuHelper.onTaskFailure, getData logs through Report
 * instead, and the two slider-captcha methods pass the throwable straight to a closure. getData is
 * the one method that runs two requests in parallel and joins them.
 */
package net.ku.ku.activity.memberRegister

import androidx.core.util.Pair

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.memberRegister.fragment.NewMemberRegisterFragment
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CheckCellPhoneIsExistReq
import net.ku.ku.data.api.request.CheckCellPhoneIsVerifiedOrOverLimitReq
import net.ku.ku.data.api.request.CheckServiceCallBackReturnCaptchaCodeReq
import net.ku.ku.data.api.request.CheckSliderCaptchaReq
import net.ku.ku.data.api.request.CheckTodaySendCountWithIPAddressReq
import net.ku.ku.data.api.request.CreateCallbackReq
import net.ku.ku.data.api.request.GetSliderCaptchaImageReq
import net.ku.ku.data.api.request.GetVerifyModeReq
import net.ku.ku.data.api.request.RegisterMemberReq
import net.ku.ku.data.api.request.VerifyAccountIDIsExistReq
import net.ku.ku.data.api.request.VerifyCaptchaRegisterReq
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetCompetenceAppConfigResp
import net.ku.ku.data.api.response.GetLoggedInInfoResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.module.common.jobScheduler.then
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.Report
import net.ku.ku.util.okhttp.MxOkHttp
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.Config
import net.ku.ku.value.StatusCode

import org.jdeferred2.DonePipe
import org.jdeferred2.Promise
import org.jdeferred2.impl.DefaultDeferredManager

/**
 * fragment() can return null inside callbacks, which is why calls on it use the safe-call
 * operator.
 */
class MemberRegisterFragmentPresenter(fragment: NewMemberRegisterFragment) : FragmentPresenter<NewMemberRegisterFragment>(fragment) {

    /**
     * Default model shared by all four API helpers.
     */
    val baseModel: BaseModel = BaseModel()
    /**
     * Second model backed by the client from MxOkHttp.getClientByLong(); only apiAuthorize
     * receives it, as its third argument.
     */
    val baseModel4TP: BaseModel = BaseModel(MxOkHttp.getClientByLong())

    /**
     * The language code is read from string resources once, when the presenter is constructed, and
     * stays fixed afterwards; apiAuthorize and apiVerify get the same value, and apiCommon is the
     * only helper built without one.
     */
    val apiMemberInfo: BasePresenter.ApiMemberInfo =
        BasePresenter.ApiMemberInfo(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode))
    val apiAuthorize: BasePresenter.ApiAuthorize =
        BasePresenter.ApiAuthorize(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode), baseModel4TP)

    val apiVerify: BasePresenter.ApiVerify =
        BasePresenter.ApiVerify(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode))
    val apiCommon: BasePresenter.ApiCommon =
        BasePresenter.ApiCommon(baseModel)


    fun getVerifyMode(event: Int, req: GetVerifyModeReq) {
        // Read before the request starts, so the closures are scheduled against the session of
        // this call rather than whatever session exists when the reply arrives; every method
        // follows this pattern.
        val session =  wrapper.session

        // The error and data parts are tested independently, so a reply carrying both schedules
        // both closures and a reply with neither schedules nothing; event is forwarded unchanged
        // to both.
        apiCommon.ApiGetVerifyMode(req)
            .done {
                    if (it.first != null) {
                        runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterGetVerifyModeClosure1x1x1(it.first!!, event, this), session)
                    }

                    if (it.second != null) {
                        runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterGetVerifyModeClosure1x2x1(this, it.second!!, event), session)
                    }
                }.fail {
                    // The failure is reported first, and then a failure closure is still posted.
                    KuHelper.onTaskFailure(ApiFailure.ApiGetVerifyMode, it, fragment())
                    runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterGetVerifyModeClosure2x1(this), session)
                }
    }

    fun registerMember(req: RegisterMemberReq) {
        KuDialogHelper.showLoadingDialog()
        val session =  wrapper.session
        apiMemberInfo.ApiRegisterMember(req).done {
            // A non-null error part short-circuits: the lambda sends SC4005 and SC4021 to
            // onBackLoginActivity with false as second argument, sends SC1361 to the
            // single-argument form, ignores other codes and always answers false; return@done then
            // keeps the success closure from running.
            if (it.first != null) {
                KuHelper.onApiStatusCode(it.first, fragment()) { response ->
                    when (StatusCode.getEnum(response.error.code)) {
                        StatusCode.SC4005, StatusCode.SC4021 -> fragment()?.onBackLoginActivity(response.error.message,false)
                        StatusCode.SC1361->fragment()?.onBackLoginActivity(response.error.message)
                        else -> {
                        }
                    }
                    false
                }
                return@done
            }

            // Reached only when the error part is null; the whole pair and the original request go
            // to the closure.
            runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterRegisterMemberClosure1x2(this, it, req), session)
        }.fail {
            // Unlike most methods here, a failure posts no closure; only onTaskFailure runs.
            KuHelper.onTaskFailure(ApiFailure.ApiRegisterMember, it, fragment())
        }
    }

    fun getData() {
        // Clearing first means the values the cache holds after completion come only from the two
        // responses below.
        KuCache.getInstance().clear()
        val session =  wrapper.session

        // Each fetch is piped into a promise of a single ErrorResp: the server error when no data
        // came back, null once the cache update accepted the data, and ErrorResp.DEF_6001 when the
        // update method returned false.
        val promise1 = apiMemberInfo.ApiGetLoggedinInfo()
            .then(DonePipe<Pair<ErrorResp, GetLoggedInInfoResp>, ErrorResp, Throwable, Void> {
                if (it.second == null) {
                    return@DonePipe BasePresenter.ApiDefaultPromise().promise(it.first)
                }

                val loggedinInfoResp = it.second

                if (KuCache.getInstance().updateLoggedInInfo(loggedinInfoResp!!.data)) {
                    return@DonePipe BasePresenter.ApiDefaultPromise().promise(null)
                }

                BasePresenter.ApiDefaultPromise().promise(ErrorResp.DEF_6001)
            }).fail {
                Report.addApiFailureLog(ApiFailure.ApiGetLoggedinInfo.getName(), it)
                runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterGetDataInfoClosure2x1(this), session)
            }

        // Same shape as the first fetch: for example, a config reply whose data
        // updateCompetenceAppConfig rejects yields DEF_6001.
        val promise2 = apiAuthorize.ApiGetCompetenceAppConfig()
            .then(DonePipe<Pair<ErrorResp, DataResp<GetCompetenceAppConfigResp>>, ErrorResp, Throwable, Void> {
                if (it.second == null) {
                    return@DonePipe BasePresenter.ApiDefaultPromise().promise(it.first)
                }

                val competenceAppConfigResp = it.second

                if (KuCache.getInstance().updateCompetenceAppConfig(competenceAppConfigResp!!.data)) {
                    return@DonePipe BasePresenter.ApiDefaultPromise().promise(null)
                }

                BasePresenter.ApiDefaultPromise().promise(ErrorResp.DEF_6001)
            }).fail {
                Report.addApiFailureLog(ApiFailure.ApiGetCompetenceAppConfig.getName(), it)
                runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterGetDataConfigClosure2x1(this), session)
            }

        val promises: MutableList<Promise<ErrorResp, Throwable, Void>> = arrayListOf(promise1, promise2)

        // when() runs on JobManager's executor service; done fires only after both promises
        // resolve and fail fires as soon as either rejects, so one failed fetch can trigger both
        // its own failure closure and the combined one.
        DefaultDeferredManager(JobManager.getService()).`when`(promises).done {
            runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterGetDataClosure1x1(this), session)
        }.fail {
            runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterGetDataClosure2x1, session)
        }
    }

    fun verifyAccountIDIsExist(req: VerifyAccountIDIsExistReq, event : Int) {
        val session =  wrapper.session

        apiVerify.ApiVerifyAccountIDIsExist(req)
            .done {
                // The error part goes only to default status handling with no custom lambda, and
                // the data part is handled separately.
                if (it.first != null) {
                    KuHelper.onApiStatusCode(it.first, fragment())
                }

                if (it.second != null) {
                    runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterVerifyAccountIDIsExistClosure1x1x1(event, this, it.second!!, req), session)
                }
            }.fail {
                // Failures are reported only while Config.isConnected() is true; when offline the
                // failure passes silently, and no closure is posted in either case.
                if (Config.isConnected()) {
                    KuHelper.onTaskFailure(ApiFailure.ApiVerifyAccountIDIsExist, it, fragment())
                }
            }
    }

    /**
     * increaseCount defaults to true and is passed untouched to the success closure; the failure
     * closure receives only the throwable.
     */
    fun getSliderCaptchaImage(req: GetSliderCaptchaImageReq, increaseCount : Boolean = true) {
        val session =  wrapper.session
        apiVerify.ApiGetSliderCaptchaImage(req).done {
            runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterGetSliderCaptchaImageClosure1x1(it, this, increaseCount), session)
        }.fail {
            runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterGetSliderCaptchaImageClosure2x1(it, this), session)
        }
    }

    fun checkSliderCaptcha(req: CheckSliderCaptchaReq) {
        val session =  wrapper.session
        // Both outcomes go straight to closures with the raw result or throwable; nothing is
        // reported through KuHelper here.
        apiVerify.ApiCheckSliderCaptcha(req).done {
            runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterCheckSliderCaptchaClosure1x1(it, this), session)
        }.fail {
            runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterCheckSliderCaptchaClosure2x1(it, this), session)
        }
    }

    fun checkServiceCallBackReturnCaptchaCode(
        phone : String,
        idyKey1 : String,
        idyKey2 : String,
        sendSMS: Boolean,
        runDone: (() -> Unit)? = null
    ) {
        // The loading dialog is shown before the request is built and sent.
        KuDialogHelper.showLoadingDialog()
        val session =  wrapper.session

        // The request is chosen by priority: with sendSMS, idyKey1 goes in the second position;
        // otherwise the first non-empty of idyKey2 then idyKey1 goes in the third position; with
        // both empty, the five-argument form with true in the fifth position is used. For example,
        // sendSMS=false, idyKey2="" and idyKey1="abc" build
        // CheckServiceCallBackReturnCaptchaCodeReq(phone, null, "abc").
        val req = if(sendSMS) CheckServiceCallBackReturnCaptchaCodeReq(phone, idyKey1)
        else {
            if(idyKey2.isNotEmpty()) CheckServiceCallBackReturnCaptchaCodeReq(phone, null, idyKey2)
            else {
                if(idyKey1.isNotEmpty()) CheckServiceCallBackReturnCaptchaCodeReq(phone, null, idyKey1)
                else CheckServiceCallBackReturnCaptchaCodeReq(phone, null, null, null, true)
            }
        }
        apiMemberInfo.ApiCheckServiceCallBackReturnCaptchaCodeV1_1(req)
            .done {
                // The reply is not filtered here; the whole result, the optional runDone callback
                // and the original sendSMS, phone and idyKey1 values all go to the closure.
                runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterCheckServiceCallBackReturnCaptchaCodeClosure1x1(
                    this, it, runDone, sendSMS, phone, idyKey1), session)
            }.fail {
                KuHelper.onTaskFailure(ApiFailure.ApiCheckServiceCallBackReturnCaptchaCode, it, fragment())
                runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterCheckServiceCallBackReturnCaptchaCodeClosure2x1(this), session)
            }
    }

    fun createMemberServiceCenterCallback(req: CreateCallbackReq) {
        val session =  wrapper.session
        apiMemberInfo.ApiCreateCallbackServiceWithNoSMS(req)
            .done {
                // As elsewhere, the error and data parts are independent, so both branches can run
                // for one reply.
                if (it.first != null) {
                    KuHelper.onApiStatusCode(it.first, fragment())
                }

                if (it.second != null) {
                    runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterCreateMemberServiceCenterCallbackClosure1x2x1(this, it.second!!), session)
                }

            }.fail {
                KuHelper.onTaskFailure(ApiFailure.ApiCreateCallbackServiceWithNoSMS, it, fragment())
                runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterCreateMemberServiceCenterCallbackClosure2x1(this), session)
            }
    }

    /**
     * Declared internal, unlike its neighbours, so it can only be called from within the same
     * module.
     */
    internal fun checkCellPhoneIsVerifiedOrOverLimit(req: CheckCellPhoneIsVerifiedOrOverLimitReq) {
        val session =  wrapper.session

        apiVerify.ApiCheckCellPhoneIsVerifiedOrOverLimit(req)
            .done {

                if (it.first != null) {
                    // SC1309 posts its own closure from inside the status lambda, which still
                    // answers false for every code, including SC1309.
                    KuHelper.onApiStatusCode(it.first, fragment()) { response ->
                        when (StatusCode.getEnum(response.error.code)) {
                            StatusCode.SC1309 -> {
                                runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterCheckCellPhoneIsVerifiedOrOverLimitClosure1x1x1x1(this), session)
                            }
                            else -> {}
                        }
                        false
                    }
                }

                if (it.second != null) {
                    // Runs even when the error branch above has already run, because the two
                    // checks do not exclude each other.
                    runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterCheckCellPhoneIsVerifiedOrOverLimitClosure1x2x1(this, it.second!!), session)
                }
            }.fail {
                KuHelper.onTaskFailure(ApiFailure.ApiCheckCellPhoneIsVerifiedOrOverLimit, it, fragment())
                runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterCheckCellPhoneIsVerifiedOrOverLimitClosure2x1(this), session)
            }
    }

    fun checkTodaySendCountWithIPAddress(req: CheckTodaySendCountWithIPAddressReq) {
        val session =  wrapper.session

        // Same independent error and data handling as the other check methods, against the V1_1
        // endpoint.
        apiVerify.ApiCheckTodaySendCountWithIPAddressV1_1(req)
            .done {

                if (it.first != null) {
                    KuHelper.onApiStatusCode(it.first, fragment())
                }

                if (it.second != null) {
                    runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterCheckTodaySendCountWithIPAddressClosure1x2x1(this, it.second!!), session)
                }

            }.fail {
                KuHelper.onTaskFailure(ApiFailure.ApiCheckTodaySendCountWithIPAddress, it, fragment())
                runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterCheckTodaySendCountWithIPAddressClosure2x1(this), session)
            }
    }

    fun checkCellPhoneIsExist(req: CheckCellPhoneIsExistReq, captcha: String) {
        val session =  wrapper.session

        apiVerify.ApiCheckCellPhoneIsExist(req)
            .done {

                // The done value is a single nullable ErrorResp: non-null goes to status handling,
                // and null counts as success.
                if (it != null) {
                    KuHelper.onApiStatusCode(it, fragment())
                } else {
                    // captcha is not part of the request; it is only forwarded to the success
                    // closure.
                    runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterCheckCellPhoneIsExistClosure1x1(this, captcha), session)
                }
            }.fail {
                KuHelper.onTaskFailure(ApiFailure.ApiCheckCellPhoneIsExist, it, fragment())
                runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterCheckCellPhoneIsExistClosure2x1(this), session)
            }
    }

    fun verifyCaptchaRegister(req: VerifyCaptchaRegisterReq) {
        val session =  wrapper.session

        apiVerify.ApiVerifyCaptchaRegister(req)
            .done {

                if (it != null) {
                    // The lambda's answer differs by code: SC1310 and the listed group each post a
                    // closure and answer true, while SC1361 posts a closure but falls through to
                    // false, the same answer unlisted codes give without posting anything.
                    KuHelper.onApiStatusCode(it, fragment()) { response ->
                        when (StatusCode.getEnum(response.error.code)) {
                            StatusCode.SC1310 -> {
                                runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterVerifyCaptchaRegisterClosure1x1x2(this, it), session)
                                return@onApiStatusCode true
                            }
                            StatusCode.SC1309,
                            StatusCode.SC1002,
                            StatusCode.SC1311,StatusCode.SC1312,StatusCode.SC1313,StatusCode.SC1314,StatusCode.SC1315,
                            StatusCode.SC1318,StatusCode.SC1319,StatusCode.SC1320,
                            StatusCode.SC2001,
                            StatusCode.SC2100,
                            StatusCode.SC4007,
                            StatusCode.SC5999
                            -> {
                                runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterVerifyCaptchaRegisterClosure1x1x3(this, it), session)
                                return@onApiStatusCode true
                            }
                            StatusCode.SC1361 -> {
                                runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterVerifyCaptchaRegisterClosure1x1x1(this, it), session)
                            }
                            else -> {
                            }
                        }

                        return@onApiStatusCode false
                    }
                } else {
                    // A null error means success, so this closure takes only the presenter.
                    runOnMainThreadInLifecycle(MemberRegisterFragmentPresenterVerifyCaptchaRegisterClosure1x2(this), session)
                }
            }.fail {
                // A failure here posts no closure; only onTaskFailure runs.
                KuHelper.onTaskFailure(ApiFailure.ApiVerifyCaptchaRegister, it, fragment())
            }
    }
}
