/*
 * Presenter for the forgotten-password update screen, which validates the new login and withdrawal
 * passwords as they are typed and then submits the change. Each validator lowercases both inputs
 * and walks an ordered chain of rules, so it shows exactly one message or clears the error.
 * updateForgetPwd shows a loading dialog and sends the request through apiMemberInfo. It maps six
 * error codes to a blocking dialog plus a cleared password field, posts the success message on the
 * main thread, and passes thrown failures to KuHelper.onTaskFailure.
 */
package net.ku.ku.activity.forgetPassword

import androidx.core.util.Pair
import java.util.Locale
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.UpdateForgetPwdReq
import net.ku.ku.data.api.response.DataMessageResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.KuRegexUtil
import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode

class UpdatePasswordFragmentIdPresenter(fragment: UpdatePasswordIdFragment) :
    FragmentPresenter<UpdatePasswordIdFragment>(fragment) {
    /**
     * Built once per presenter from a new BaseModel and the language code string resource; the
     * update request goes through it.
     */
    private var apiMemberInfo: BasePresenter.ApiMemberInfo =
        BasePresenter.ApiMemberInfo(
            BaseModel(),
            AppApplication.applicationContext.getString(R.string.LanguageCode)
        )


    /**
     * 驗證提款密碼
     *
     * @param newPassword 登入密碼
     * @param newWithdrawalPassword 提款新密碼
     * @param thisView 是否顯示錯誤訊息
     * @param accountID 帳號
     */
    fun checkNewWithdrawalPassword(
        newPassword: String, newWithdrawalPassword: String,
        thisView: Boolean,
        accountID: String
    ) {
        // A detached fragment ends validation with nothing shown.
        val updatePasswordFragment = fragment() ?: return
        // Both strings are lowercased with the default locale, so the checks below ignore letter
        // case in the passwords, while accountID is compared exactly as passed.
        val secString: String = newPassword.lowercase(Locale.getDefault())
        val withdrawSecString = newWithdrawalPassword.lowercase(Locale.getDefault())

        //新提款密碼
        if (withdrawSecString.length >= 6) {
            // Rules run in order and the first match wins: too simple, illegal format, equal to
            // the account, then equal to the login password.
            if (KuRegexUtil.checkSecret(withdrawSecString)) {
                updatePasswordFragment.showNewWithdrawalPasswordEasyError() // 太簡單

            } else if (KuRegexUtil.checkSecIllegal(withdrawSecString)) {
                updatePasswordFragment.showNewWithdrawalPasswordIllegalError() // 格式不合法

            } else if (withdrawSecString == accountID) {
                updatePasswordFragment.showTipWsecSameAsAccId()
            } else if (withdrawSecString == secString && thisView) {
                // This check runs only when thisView is true; otherwise a match with the login
                // password falls through and clears the error.
                updatePasswordFragment.showNewWithdrawalPasswordSameToPassword()
            } else {
                updatePasswordFragment.hideNewWithdrawalPasswordError() // 正確
            }
        } else if (withdrawSecString.isNotEmpty()) {
            // Shorter but non-empty input, such as "abc" with three characters, asks for six; an
            // empty field clears the error instead.
            updatePasswordFragment.showNewWithdrawalPasswordNeed6()
        } else {
            updatePasswordFragment.hideNewWithdrawalPasswordError()
        }
    }


    /**
     * 檢查所輸入密碼
     *
     * @param newPassword 登入密碼
     * @param newWithdrawalPassword 提款新密碼
     * @param thisView 是否顯示錯誤訊息
     * @param accountID 帳號
     */
    fun checkNewPassword(
        newPassword: String, newWithdrawalPassword: String,
        thisView: Boolean,
        accountID: String
    ) {
        // Mirrors checkNewWithdrawalPassword with the roles swapped: the login password is judged,
        // and the withdrawal password is only the comparison.
        val updatePasswordFragment = fragment() ?: return
        val secString = newPassword.lowercase(Locale.getDefault())
        val withdrawSecString = newWithdrawalPassword.lowercase(
            Locale.getDefault()
        )
        //新登入密碼
        if (secString.length >= 6) {
            // Same order: too simple, illegal format, equal to the account, then equal to the
            // withdrawal password only when thisView is true.
            if (KuRegexUtil.checkSecret(secString)) {
                updatePasswordFragment.showNewPasswordEasyError()

            } else if (KuRegexUtil.checkSecIllegal(secString)) {
                updatePasswordFragment.showNewPasswordIllegalError()

            } else if (secString == accountID) {
                updatePasswordFragment.showTipSecSameAsAccId()

            } else if (secString == withdrawSecString && thisView) {
                updatePasswordFragment.showPasswordSameToNewWithdrawalPassword()
            } else {
                updatePasswordFragment.hideNewPasswordError()
            }
        } else if (secString.isNotEmpty()) {
            updatePasswordFragment.showNewPasswordNeed6()

        } else {
            updatePasswordFragment.hideNewPasswordError()

        }
    }


    /**
     * 忘記密碼更改密碼
     *
     * @param account 帳號
     * @param verificationCode 驗證碼
     * @param passwordTypeNo 密碼種類
     * @param pwd 密碼
     * @param withdrawPwd 提款密碼
     */
    fun updateForgetPwd(
        account: String,
        verificationCode: String,
        passwordTypeNo: String,
        pwd: String,
        withdrawPwd: String
    ) {
        // passwordTypeNo must parse as a decimal Int; otherwise toInt throws NumberFormatException
        // after the loading dialog is already up.
        KuDialogHelper.showLoadingDialog()

        // 送出調整密碼
        val req = UpdateForgetPwdReq(
            account,
            verificationCode,
            passwordTypeNo.toInt(),
            pwd, withdrawPwd
        )
        val success = wrapper.session

        // The response pair holds an error in first and a success body in second, and each is
        // checked on its own.
        apiMemberInfo.ApiUpdateForgetPwd(req).done { resp: Pair<ErrorResp?, DataMessageResp?> ->
            // 錯誤回傳
            if (resp.first != null) {
                // The handler returns true for the six codes it handles itself and false for all
                // others, leaving those to onApiStatusCode.
                KuHelper.onApiStatusCode(resp.first!!, fragment()) { e: ErrorResp ->
                    when (StatusCode.getEnum(e.error.code)) {
                        // These three codes show the server message in a blocking dialog, then
                        // clear password field 1.
                        StatusCode.SC1308, StatusCode.SC1353, StatusCode.SC1355 -> {
                            KuDialogHelper.showAndBlock(
                                DialogMessage(
                                    fragment(),
                                    e.error.message
                                )
                            )
                            fragment()?.cleanPassword(1)
                            return@onApiStatusCode true
                        }

                        // These three codes do the same but clear password field 2.
                        StatusCode.SC1307, StatusCode.SC1354, StatusCode.SC1356 -> {
                            KuDialogHelper.showAndBlock(
                                DialogMessage(
                                    fragment(),
                                    e.error.message
                                )
                            )
                            fragment()?.cleanPassword(2)

                            return@onApiStatusCode true
                        }

                        else -> {}
                    }
                    false
                }
            }
            // 成功
            if (resp.second != null) {
                // The success message reaches the fragment on the main thread, together with the
                // session read before the request was sent.
                runOnMainThreadInLifecycle({
                    fragment()?.updateSuccess((resp.second!!.data).message)
                }, success)
            }
        }.fail { e: Throwable? ->
            KuHelper.onTaskFailure(
                ApiFailure.ApiUpdateForgetPwd,
                e,
                fragment()
            )
        }
    }

    /**
     * Records an API failure log tagged "forgetTypeNo error"; the new Throwable carries the
     * caller's stack.
     */
    fun sendBugReport() {
        Report.addApiFailureLog("forgetTypeNo error", Throwable())
    }
}
