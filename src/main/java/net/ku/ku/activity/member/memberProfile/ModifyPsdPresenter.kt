/*
 * Sends the member's password-change, withdrawal-password check and profile lookups to the server
 * and routes each result back to the ModifyPsdFragment. Every request goes out only while the
 * wrapper holds a session, and that session is handed to runOnMainThreadInLifecycle so UI and
 * cache updates run on the main thread. Results are written into the shared KuCache tag store,
 * which other screens can read. Server error codes go through KuHelper.onApiStatusCode, and
 * transport failures go through KuHelper.onTaskFailure. One exception is the switch lookup, which
 * only logs its failures. A successful password change also refreshes any saved pattern-lock and
 * auto-login profiles so they keep working with the new password.
 */
package net.ku.ku.activity.member.memberProfile

import android.util.Base64
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.member.memberProfile.fragment.ModifyPsdFragment
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.MemberIndexCheckVerifyStatusReq
import net.ku.ku.data.api.request.ModifyContent
import net.ku.ku.data.api.request.UpdateMemberPWDReq
import net.ku.ku.data.api.request.VerifyWithdrawPwdReq
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.AutoLoginLockHelper
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.Report
import net.ku.ku.util.patternlock.QuickLoginLockHelper
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode

/**
 * 修改獨立密碼
 */
class ModifyPsdPresenter(fragment: ModifyPsdFragment) :
    FragmentPresenter<ModifyPsdFragment>(fragment) {

    /**
     * Handles the member-info calls: password update, frontend info, verify status and center
     * switch.
     */
    val apiMemberInfo: BasePresenter.ApiMemberInfo
    /**
     * Handles only the withdrawal-password check.
     */
    val apiVerify: BasePresenter.ApiVerify

    /**
     * Both helpers are built here on one BaseModel and with the same LanguageCode string from app
     * resources.
     */
    init {
        // 兩個 API 共用同一個 model
        val model = BaseModel()
        apiMemberInfo = BasePresenter.ApiMemberInfo(
            model,
            AppApplication.applicationContext.getString(R.string.LanguageCode)
        )
        apiVerify = BasePresenter.ApiVerify(
            model,
            AppApplication.applicationContext.getString(R.string.LanguageCode)
        )
    }

    /**
     * 驗證取款密碼
     */
    fun verifyWithdrawPWD(withdrawPWD: String) {

        // The password is sent Base64-encoded with NO_WRAP, so no line breaks are added.
        // toByteArray uses UTF-8, so "abc" becomes "YWJj".
        val bytes = withdrawPWD.toByteArray()
        val pwd = Base64.encodeToString(bytes, Base64.NO_WRAP)
        val params = VerifyWithdrawPwdReq(pwd)

        // With no session the method returns without sending anything.
        wrapper.session?.let { session ->
            apiVerify.ApiVerifyWithdrawPWD(params)
                .done {
                    // The raw result and this presenter are passed to the closure class, which
                    // does the UI handling inside the session's lifecycle.
                    runOnMainThreadInLifecycle(
                        ModifyPsdPresenterVerifyWithdrawPWDClosure1x1(it, this),
                        session
                    )
                }
                .fail { e ->
                    KuHelper.onTaskFailure(ApiFailure.ApiVerifyWithdrawPWD, e, fragment())
                }
        }
    }

    /**
     * 修改會員資料
     */
    fun updateMemberPWD(
        pwd: String,
        withdrawalPWD: String,
        isUseWithdrawalPWD: String,
        verifyWithdrawPwdResp: String,
        modifyContentList: List<ModifyContent>
    ) {
        // The withdrawal-check result string is sent as the fourth field, so a value from
        // verifyWithdrawPWD is expected to reach this call first.
        val param = UpdateMemberPWDReq(
            pwd,
            withdrawalPWD,
            isUseWithdrawalPWD,
            verifyWithdrawPwdResp,
            modifyContentList
        )
        wrapper.session?.let { session ->
            apiMemberInfo.ApiUpdateMemberPWD(param)
                .done {
                    // A non-null result here carries a server error. A null result is treated as
                    // success and handled in the run block below.
                    it?.let { response ->
                        KuHelper.onApiStatusCode(it, fragment()) { handle ->

                            when (StatusCode.getEnum(handle.error.code)) {

                                // For SC1308 and SC1355, the server's message is shown and
                                // cleanPassword gets 1. Returning true marks the code as handled
                                // here.
                                StatusCode.SC1308,
                                StatusCode.SC1355,
                                -> {
                                    fragment()?.updateSecFail(response.error.message)
                                    fragment()?.cleanPassword(1)
                                    true
                                }

                                // SC1306 and SC1307 show the message the same way but pass 2 to
                                // cleanPassword.
                                StatusCode.SC1306, StatusCode.SC1307,
                                -> {
                                    fragment()?.updateSecFail(response.error.message)
                                    fragment()?.cleanPassword(2)
                                    true
                                }

                                // SC1301 does not use the server message. It shows a fixed tip
                                // string from resources in the maintain dialog.
                                StatusCode.SC1301 -> {
                                    fragment()?.showMaintainDialog(
                                        AppApplication.applicationContext.getString(
                                            R.string.main_memberCenter_tip_message
                                        )
                                    )
                                    true
                                }

                                // SC2001 shows the nickname_noEmpty string in a blocking dialog,
                                // then re-enables submit and clears the fields with 0.
                                StatusCode.SC2001 -> {
                                    KuDialogHelper.showAndBlock(
                                        DialogMessage(
                                            fragment(),
                                            R.string.member_profile_nickname_noEmpty
                                        )
                                    )
                                    fragment()?.resetBtnSubmit()
                                    fragment()?.cleanPassword(0)
                                    true
                                }

                                else -> {
                                    // Any other code also resets the form, but it returns false
                                    // rather than true.
                                    fragment()?.resetBtnSubmit()
                                    fragment()?.cleanPassword(0)
                                    false
                                }
                            }
                        }
                    } ?: run {
                        // The success path runs on the main thread so it can touch the helpers and
                        // the fragment.
                        runOnMainThreadInLifecycle({
                            // Stored login profiles are refreshed only when a new login password
                            // was given. An empty pwd, such as when only the withdrawal password
                            // changes, leaves them untouched.
                            if (pwd.isNotEmpty()) {

                                //手勢密碼資訊更新
                                val mPatternLockHelper =
                                    QuickLoginLockHelper(AppApplication.applicationContext)

                                //自動登入功能更新
                                val mLockHelper =
                                    AutoLoginLockHelper(AppApplication.applicationContext)

                                // The account ID and cell phone come from the cache. They name the
                                // profile and are written back with the new password.
                                val mKuCache = KuCache.getInstance()
                                val id = mKuCache.accountID
                                val testCellPhone = mKuCache.cellPhone
                                //如果有儲存過pLock手勢資訊, 要更新登入方式
                                if (mPatternLockHelper.haveLockProfileByAcc(id, "_pLock")) {
                                    // The _pLock and _sLock profiles are checked and updated
                                    // independently, so an account with both gets both updated.
                                    mPatternLockHelper.updateLoinInfo(
                                        AppApplication.applicationContext,
                                        "_pLock",
                                        id,
                                        pwd,
                                        testCellPhone
                                    )
                                }
                                //如果有儲存過sLock手勢資訊, 要更新登入方式
                                if (mPatternLockHelper.haveLockProfileByAcc(id, "_sLock")) {
                                    mPatternLockHelper.updateLoinInfo(
                                        AppApplication.applicationContext,
                                        "_sLock",
                                        id,
                                        pwd,
                                        testCellPhone
                                    )
                                }

                                // The auto-login profile is keyed only by account ID and stores
                                // just the new password.
                                if (mLockHelper.haveLockProfileByAcc(id)) {
                                    mLockHelper.updateLoinInfo(
                                        AppApplication.applicationContext, id,
                                        pwd
                                    )
                                }
                            }

                            // The fragment is told about success and the fields are cleared
                            // whether or not pwd was empty.
                            fragment()?.updateSucceed()
                            fragment()?.cleanPassword(0)
                        }, session)
                    }
                }
                .fail { e ->
                    KuHelper.onTaskFailure(ApiFailure.ApiUpdateMemberPWD, e, fragment())
                }
        }
    }

    /**
     * 取得會員前台資訊
     */
    fun getMemberFrontendInfo() {
        // The result is a pair of an error response and a data response. Each side is handled if
        // present.
        wrapper.session?.let { session ->
            apiMemberInfo.ApiGetMemberFrontendInfo()
                .done {
                    // An error response is only passed to onApiStatusCode. It does not stop the
                    // data side from being processed.
                    it.first?.let { errorResp ->
                        KuHelper.onApiStatusCode(errorResp, fragment())
                    }
                    it.second?.let { response ->
                        runOnMainThreadInLifecycle({
                            // The data is cached under the API's resource key before the view
                            // updates, so later readers see the same data.
                            val tag = KuCache.getInstance().tag()
                            //更新暫存檔內容
                            tag.put(R.string.ApiGetMemberFrontendInfo, response.data)

                            fragment()?.updateView(response)
                        }, session)
                    }
                }
                .fail { e ->
                    KuHelper.onTaskFailure(ApiFailure.ApiGetMemberFrontendInfo, e, fragment())
                }
        }
    }

    /**
     * 會員中心(修改資料)驗證(帳號/信箱/手機)渠道送出
     */
    fun memberIndexCheckVerifyStatusByVerifyType(AccountID: String, verifyType: Int) {
        // The request keeps verifyType, and the success branch reads it back to choose where to
        // cache the result.
        val param = MemberIndexCheckVerifyStatusReq(AccountID, verifyType)

        wrapper.session?.let { session ->
            apiMemberInfo.ApiMemberIndexCheckVerifyStatusByVerifyType(param)
                .done { pair ->
                    pair.first?.let { errorResp ->
                        KuHelper.onApiStatusCode(errorResp, fragment())
                    }
                    pair.second?.let { response ->

                        runOnMainThreadInLifecycle({

                            val tag = KuCache.getInstance().tag()
                            // 1 is stored under verifyCellphone, 2 under verifyEmail and 3 under
                            // verifyAccount. Any other value stores nothing.
                            when (param.verifyType) {

                                1 -> {
                                    // Types 1 and 2 cache the whole response, while type 3 caches
                                    // only response.data.
                                    tag.put(R.string.verifyCellphone, response)
                                }

                                2 -> {
                                    tag.put(R.string.verifyEmail, response)
                                }

                                3 -> {
                                    tag.put(R.string.verifyAccount, response.data)
                                }

                                else -> {
                                }
                            }

                        }, session)
                    }
                }.fail { e ->
                    KuHelper.onTaskFailure(
                        ApiFailure.ApiMemberIndexCheckVerifyStatusByVerifyType,
                        e,
                        fragment()
                    )
                }
        }
    }

    /**
     * 取得會員中心彈跳提示FLag
     */
    fun getMemberCenterSwitch() {
        // Same pair handling as the calls above.
        wrapper.session?.let { session ->
            apiMemberInfo.ApiGetMemberCenterSwitch()
                .done { pair ->
                    pair.first?.let { errorResp ->
                        KuHelper.onApiStatusCode(errorResp, fragment())
                    }

                    pair.second?.let { response ->
                        runOnMainThreadInLifecycle({
                            val mKuCache = KuCache.getInstance()
                            // The fragment is notified only when setMemberCenterSwitch returns
                            // true for the new data.
                            if (mKuCache.setMemberCenterSwitch(response.data)) {
                                fragment()?.getMemberCenterSwitch(response.data)
                            }
                        }, session)
                    }
                }.fail { e ->
                    runOnMainThreadInLifecycle({
                        // Failures here are only logged through Report on the main thread.
                        // KuHelper.onTaskFailure is not called, so the fragment gets no failure
                        // callback.
                        Report.addApiFailureLog(ApiFailure.ApiGetMemberCenterSwitch.getName(), e)
                    }, session)
                }
        }
    }
}
