/*
 * Presenter for the additional-registration screen that sends three member-info requests through
 * one ApiMemberInfo helper and routes the results back to the fragment. Each public method
 * captures the wrapper's session before starting its request. In the done callback it looks up the
 * fragment, hands any ErrorResp to KuHelper.onApiStatusCode, then handles any data part. UI
 * updates are posted through runOnMainThreadInLifecycle with that session. Task failures go to
 * KuHelper.onTaskFailure, except in the status query, which logs the failure and shows a generic
 * data error.
 */
package net.ku.ku.activity.registeredAdditionally

import androidx.core.util.Pair
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.registeredAdditionally.fragment.RegisteredAdditionallyFragment
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.CheckPwdAndWithdrawalPWDReq
import net.ku.ku.data.api.request.RegisterMemberAdditionallyReq
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetRegisterMemberAdditionallyStatusResp
import net.ku.ku.data.api.response.RegisterMemberAdditionallyResp
import net.ku.ku.exception.ApiResponseException
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.KuHelper
import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode

/**
 * 註冊追加 Presenter
 */
class RegisteredAdditionallyFragmentPresenter(fragment: RegisteredAdditionallyFragment) :
    FragmentPresenter<RegisteredAdditionallyFragment>(fragment) {
    /**
     * The model and the API helper are built once per presenter; the helper gets the LanguageCode
     * string resource from the application context at construction.
     */
    private val mBaseModel: BaseModel = BaseModel()
    private val mApiMemberInfo: BasePresenter.ApiMemberInfo = BasePresenter.ApiMemberInfo(
        mBaseModel,
        AppApplication.applicationContext.getString(R.string.LanguageCode)
    )

    /**
     * 檢查登入密碼與提款密碼是否相同
     *
     * @param pwd 使用者登入密碼
     */
    fun checkPwdAndWithdrawalPWD(pwd: String) {
        val req = CheckPwdAndWithdrawalPWDReq(pwd)
        // The session is handed to runOnMainThreadInLifecycle so the later UI update is bound to
        // it.
        val session: FragmentPresenter.Session<RegisteredAdditionallyFragment> = wrapper.session
        // The result Pair holds an error response first and data second; each is checked on its
        // own, so a result with both set runs both branches.
        val task = mApiMemberInfo.ApiCheckPwdAndWithdrawalPWD(req).done { result: Pair<ErrorResp?, DataResp<Boolean>?> ->
            val fragment =
                this.fragment() ?: return@done
            val errorResp = result.first
            if (errorResp != null) {
                // With no custom handler, the error is left entirely to KuHelper's default
                // handling.
                KuHelper.onApiStatusCode(errorResp, fragment)
            }
            val dataResp = result.second
            if (dataResp != null) {
                val customError = dataResp.data
                // Any non-null Boolean, true or false, is forwarded, and the fragment decides what
                // it means.
                if (customError != null) {
                    runOnMainThreadInLifecycle({
                        fragment.pwdAndWithdrawalPWDNoSame(
                            customError
                        )
                    }, session)
                }
            }
        }
        // fragment() is read when the failure arrives and may be null at that point.
        task.fail { e: Throwable? ->
            KuHelper.onTaskFailure(
                ApiFailure.ApiCheckPwdAndWithdrawalPWD, e,
                fragment()
            )
        }
    }

    /**
     * 取得註冊追加狀態
     */
    fun getRegisterMemberAdditionallyStatus() {
        val session: FragmentPresenter.Session<RegisteredAdditionallyFragment> = wrapper.session
        val task = mApiMemberInfo.ApiGetRegisterMemberAdditionallyStatus().done { result: Pair<ErrorResp?, DataResp<GetRegisterMemberAdditionallyStatusResp?>?> ->
            val fragment =
                this.fragment() ?: return@done
            val errorResp = result.first
            if (errorResp != null) {
                // The handler returns true to mark the error as handled by this code.
                KuHelper.onApiStatusCode(
                    errorResp,
                    fragment
                ) { customError: ErrorResp ->
                    val statusCode: StatusCode? = StatusCode.getEnum(
                        customError.error.code
                    )
                    // Each TSC6002 response starts the whole request again and logs the error
                    // instead of showing it.
                    if (statusCode == StatusCode.TSC6002) {
                        // 重新執行一次
                        getRegisterMemberAdditionallyStatus()
                        // 回報 log
                        val tag = ApiFailure.ApiGetRegisterMemberAdditionallyStatus.getName()
                        Report.addApiFailureLog(
                            tag,
                            ApiResponseException("ApiError", errorResp)
                        )
                        // Returning here skips getDataError, so no error is shown while the new
                        // request runs.
                        return@onApiStatusCode true
                    }
                    // Every other code is shown through getDataError with the server's error.
                    runOnMainThreadInLifecycle(
                        { fragment.getDataError(customError) },
                        session
                    )
                    true
                }
            }

            val data = result.second
            if (data != null) {
                runOnMainThreadInLifecycle({
                    // The cache setter's Boolean result decides the outcome: true shows the
                    // status, false shows a generic error by passing null.
                    if (KuCache.getInstance().setRegisterMemberAdditionallyStatus(data.data)) {
                        fragment.getRegisterMemberAdditionallyStatus(data.data)
                    } else {
                        fragment.getDataError(null)
                    }
                }, session)
            }
        }
        // This failure path is logged through Report and shown as getDataError(null) instead of
        // going to KuHelper.onTaskFailure.
        task.fail { e: Throwable? ->
            // 取得註冊追加狀態失敗
            val tag = ApiFailure.ApiGetRegisterMemberAdditionallyStatus.getName()
            Report.addApiFailureLog(tag, e)
            val fragment =
                this.fragment() ?: return@fail
            // Unlike the done branch, no session is passed here.
            runOnMainThreadInLifecycle({ fragment.getDataError(null) })
        }
    }

    /**
     * 註冊追加
     *
     * @param req               req
     * @param additionallyType  更新類型
     */
    fun registerMemberAdditionally(req: RegisterMemberAdditionallyReq, additionallyType: Int) {
        val session: FragmentPresenter.Session<RegisteredAdditionallyFragment> = wrapper.session
        val task = mApiMemberInfo.ApiRegisterMemberAdditionally(req, additionallyType).done { result: Pair<ErrorResp?, RegisterMemberAdditionallyResp?> ->
            val fragment =
                this.fragment() ?: return@done
            val errorResp = result.first
            if (errorResp != null) {
                KuHelper.onApiStatusCode(
                    errorResp,
                    fragment
                ) { customError: ErrorResp ->
                    val statusCode: StatusCode? = StatusCode.getEnum(
                        customError.error.code
                    )
                    // SC1322 and SC1352 show the server message through dataAlreadyExist and count
                    // as handled.
                    if (statusCode == StatusCode.SC1322 ||
                        statusCode == StatusCode.SC1352
                    ) {
                        // 註冊資料已存在
                        runOnMainThreadInLifecycle(
                            { fragment.dataAlreadyExist(errorResp.error.message) },
                            session
                        )
                        return@onApiStatusCode true
                    }
                    // Returning false leaves all other codes to KuHelper's own handling.
                    false
                }
            }

            val data = result.second
            if (data != null) {
                // On success, data.data.message is shown without a null check on data.data.
                runOnMainThreadInLifecycle(
                    { fragment.updateSuccessful(data.data.message) },
                    session
                )
            }
        }
        // A failed task is reported under ApiRegisterMemberAdditionally, using whatever fragment
        // is present at that moment.
        task.fail { e: Throwable? ->
            KuHelper.onTaskFailure(
                ApiFailure.ApiRegisterMemberAdditionally, e,
                fragment()
            )
        }
    }
}
