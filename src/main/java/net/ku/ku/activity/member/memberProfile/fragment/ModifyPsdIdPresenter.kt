/*
 * Backs a password-change fragment: it checks a withdrawal password, submits new login or
 * withdrawal passwords, and loads member info, verification status and member-center switches.
 * Each public method takes wrapper.session before making its async call. The call returns a
 * promise whose done callback sends error responses to KuHelper.onApiStatusCode. It sends success
 * data to the fragment or to KuCache inside runOnMainThreadInLifecycle, tied to that session. Both
 * API objects share one BaseModel and the app's language code. After a successful login-password
 * change, the stored pattern and auto-login profiles for the current account get the new password.
 */
package net.ku.ku.activity.member.memberProfile.fragment

import android.util.Base64
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.MemberIndexCheckVerifyStatusReq
import net.ku.ku.data.api.request.ModifyContent
import net.ku.ku.data.api.request.UpdateMemberPWDReq
import net.ku.ku.data.api.request.VerifyWithdrawPwdReq
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.AutoLoginLockHelper
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.Report
import net.ku.ku.util.patternlock.QuickLoginLockHelper
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode

class ModifyPsdIdPresenter(fragment: ModifyPsdFragmentId) : FragmentPresenter<ModifyPsdFragmentId>(fragment) {
    /*API*/
    val apiMemberInfo: BasePresenter.ApiMemberInfo
    val apiVerify: BasePresenter.ApiVerify

    init {
        //建構式
        val baseModel = BaseModel()
        // Both API wrappers are built from the same BaseModel instance, so their requests go
        // through one model.
        this.apiMemberInfo = BasePresenter.ApiMemberInfo(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode))
        this.apiVerify = BasePresenter.ApiVerify(baseModel, AppApplication.applicationContext.getString(R.string.LanguageCode))
    }

    fun verifyWithdrawPWD(withdrawPWD: String) {
        // The password's bytes are Base64-encoded without line breaks before sending; for example
        // "1234" becomes "MTIzNA==".
        val encodeWithdrawPwd = Base64.encodeToString(withdrawPWD.toByteArray(), Base64.NO_WRAP)
        val req = VerifyWithdrawPwdReq(encodeWithdrawPwd)
        // Taken before the call so the later main-thread work is bound to the session that was
        // current when the request started.
        val session = wrapper.session
        apiVerify.ApiVerifyWithdrawPWD(req)
                .done { pair ->
                    runOnMainThreadInLifecycle({
                        //base.first != null，表示API有錯誤訊息
                        run {
                            // The error and success parts of the pair are checked separately, so
                            // if both were non-null both branches would run.
                            pair.first?.run {
                                KuHelper.onApiStatusCode(this, fragment()) { handleVerifyWithdrawError(it) }
                            }
                        }

                        pair.second?.run {
                            fragment()?.verifyWithdrawPWDSuccess(this)
                        }
                    }, session)
                }
                .fail { e ->
                    KuHelper.onTaskFailure(ApiFailure.ApiVerifyWithdrawPWD, e, fragment())
                }
    }

    private fun handleVerifyWithdrawError(resp: ErrorResp): Boolean {
        // Maps the error code to a fragment action: 1380 shows the server message and goes back a
        // page, and 1002 marks the password as wrong. Every branch returns true, and the else
        // branch makes no fragment call.
        return when (StatusCode.getEnum(resp.error.code)) {
            StatusCode.SC1380 -> {
                fragment()?.showErrorMsgBackPage(resp.Error.message)

                true
            }
            StatusCode.SC1002 -> {
                fragment()?.verifyWithdrawPWDWronging()

                true
            }
            else -> {


                true
            }
        }
    }

    fun updateMemberPWD(pwd: String, withdrawalPWD: String, isUseWithdrawalPWD: String, verifyWithdrawPwdResp: String, modifyContentList: List<ModifyContent>) {
        val req = UpdateMemberPWDReq(pwd, withdrawalPWD, isUseWithdrawalPWD, verifyWithdrawPwdResp, modifyContentList)
        val session = wrapper.session
        apiMemberInfo.ApiUpdateMemberPWD(req)
                .done { resp ->
                    //resp != null，表示API有錯誤訊息
                    resp?.run {
                        // Here this is the error response, and onApiStatusCode passes its own
                        // value as it, so the handler gets two responses. The return@done that
                        // follows keeps the success steps below from running after an error.
                        KuHelper.onApiStatusCode(this, fragment()) { handleUpdateMemberPwdError(this, it) }

                        return@done
                    }

                    runOnMainThreadInLifecycle({
                        // Stored quick-login data is rewritten only when a new login password was
                        // sent; an empty pwd means only the withdrawal password changed.
                        if (pwd.isNotEmpty()) { //變更完成後，直接修改手勢登入資料
                            val patternHelper = QuickLoginLockHelper(AppApplication.applicationContext)
                            val autoLoginLockHelper = AutoLoginLockHelper(AppApplication.applicationContext)
                            val kuCache = KuCache.getInstance()
                            val accountID = kuCache.accountID
                            // The two suffixes select two separate pattern-lock profiles under the
                            // same account ID, and each one is checked and updated on its own.
                            val pLock_Key = "_pLock"
                            val sLock_Key = "_sLock"

                            //修改九宮格登入
                            val cellPhone = kuCache.cellPhone

                            // Only profiles that already exist for this account are updated; none
                            // is created here.
                            if (patternHelper.haveLockProfileByAcc(accountID, pLock_Key)) {
                                patternHelper.updateLoinInfo(AppApplication.applicationContext, pLock_Key, accountID, pwd, cellPhone)
                            }

                            if (patternHelper.haveLockProfileByAcc(accountID, sLock_Key)) {
                                patternHelper.updateLoinInfo(AppApplication.applicationContext, sLock_Key, accountID, pwd, cellPhone)
                            }

                            //修改自動登入
                            if (autoLoginLockHelper.haveLockProfileByAcc(accountID)) {
                                // The auto-login profile gets only the account ID and new
                                // password, without the cellphone the pattern profiles take.
                                autoLoginLockHelper.updateLoinInfo(AppApplication.applicationContext, accountID, pwd)
                            }
                        }

                        fragment()?.updateSucceed()
                        fragment()?.cleanPassword(0) // 清空所有輸入框或提示
                    }, session)
                }
                .fail { e ->
                    KuHelper.onTaskFailure(ApiFailure.ApiUpdateMemberPWD, e, fragment())
                }
    }

    /**
     * The status code is read from errorResp, but the message shown comes from response. The
     * cleanPassword argument differs by code: 1306 and 1307 use 2, and 1308 and 1355 use 1.
     */
    private fun handleUpdateMemberPwdError(response: ErrorResp, errorResp: ErrorResp): Boolean {
        return when (StatusCode.getEnum(errorResp.error.code)) {
            StatusCode.SC1306,
            StatusCode.SC1307 -> {
                fragment()?.updateSecFail(response.error.message)
                fragment()?.cleanPassword(2)

                true
            }
            StatusCode.SC1308,
            StatusCode.SC1355 -> {
                fragment()?.updateSecFail(response.error.message)
                fragment()?.cleanPassword(1)

                true
            }
            StatusCode.SC1301 -> {
                // For 1301 the server message is not used; the member-center tip string is shown
                // as a maintenance dialog.
                fragment()?.showMaintainDialog(AppApplication.applicationContext.getString(R.string.main_memberCenter_tip_message))

                true
            }
            StatusCode.SC2001 -> {
                // For 2001 the dialog is built from a fixed string resource, and the form is reset
                // and every input cleared.
                KuDialogHelper.showAndBlock(DialogMessage(fragment(), R.string.member_profile_nickname_noEmpty))
                fragment()?.resetBtnSubmit()
                fragment()?.cleanPassword(0)

                true
            }
            else -> {
                // Codes not listed reset the submit button and clear all inputs, then return
                // false. This is the only branch that returns false.
                fragment()?.resetBtnSubmit()
                fragment()?.cleanPassword(0)

                false
            }
        }
    }

    fun getMemberFrontendInfo() {
        val session = wrapper.session
        apiMemberInfo.ApiGetMemberFrontendInfo()
                .done { base ->
                    //base.first != null，表示API有錯誤訊息
                    base.first?.run {
                        KuHelper.onApiStatusCode(this, fragment())
                    }

                    //base.second != null，表示API回傳成功
                    base.second?.run {
                        runOnMainThreadInLifecycle({
                            // The response data is cached under the API's string-resource key so
                            // other screens can read it without calling again.
                            KuCache.getInstance().tag().put(R.string.ApiGetMemberFrontendInfo, data) //200 快取
                            fragment()?.updateView(this) // 請求api正常狀況下使用
                        }, session)
                    }
                }
                .fail { e ->
                    KuHelper.onTaskFailure(ApiFailure.ApiGetMemberFrontendInfo, e, fragment())
                }
    }

    fun memberIndexCheckVerifyStatusByVerifyType(accountID: String, verifyType: Int) {
        val req = MemberIndexCheckVerifyStatusReq(accountID, verifyType)
        val session = wrapper.session
        apiMemberInfo.ApiMemberIndexCheckVerifyStatusByVerifyType(req)
                .done { base ->
                    //base.first != null，表示API有錯誤訊息
                    base.first?.run {
                        KuHelper.onApiStatusCode(this, fragment())
                    }

                    base.second?.run {
                        runOnMainThreadInLifecycle({
                            // Verify types 1 and 2 cache the whole response object, while type 3
                            // caches only its data field. Any other type value caches nothing.
                            when (req.verifyType) {
                                1 -> KuCache.getInstance().tag().put(R.string.verifyCellphone, this)
                                2 -> KuCache.getInstance().tag().put(R.string.verifyEmail, this)
                                3 -> KuCache.getInstance().tag().put(R.string.verifyAccount, this.data)
                            }
                        }, session)
                    }
                }
                .fail { e ->
                    KuHelper.onTaskFailure(ApiFailure.ApiMemberIndexCheckVerifyStatusByVerifyType, e, fragment())
                }
    }

    fun getMemberCenterSwitch() {
        val session = wrapper.session
        apiMemberInfo.ApiGetMemberCenterSwitch()
                .done { base ->
                    //base.first != null，表示API有錯誤訊息
                    base.first?.run {
                        KuHelper.onApiStatusCode(this, fragment())
                    }

                    base.second?.run {//base.second != null，表示API回傳成功
                        runOnMainThreadInLifecycle({
                            // 更新會員開關狀態
                            if (KuCache.getInstance().setMemberCenterSwitch(data))
                                fragment()?.getMemberCenterSwitch(data)
                        }, session)
                    }
                }
                .fail { e ->
                    runOnMainThreadInLifecycle({
                        // A failure here is only logged on the main thread within the session; it
                        // does not go through KuHelper.onTaskFailure like the other calls do.
                        Report.addApiFailureLog(ApiFailure.ApiGetMemberCenterSwitch.getName(), e)
                    }, session)
                }
    }
}
