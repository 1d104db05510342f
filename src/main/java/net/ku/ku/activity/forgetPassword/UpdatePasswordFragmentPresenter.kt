/*
 * Checks the new login and withdrawal passwords typed on the update step and submits the password
 * change. The two check methods mirror each other. Each lowercases both inputs and runs length,
 * checkSecret and checkSecIllegal tests on one of them, then tells the fragment which error to
 * show or hide. updateForgetPwd shows a loading dialog and sends the request through
 * apiMemberInfo. Listed status codes show a blocking message and clear one password type, a
 * success response passes the server message to the fragment's updateSuccess, and failures go to
 * KuHelper.onTaskFailure. The fragment is read afresh through fragment() at each use rather than
 * held.
 */
package net.ku.ku.activity.forgetPassword

import java.util.Locale

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.base.BaseModel
import net.ku.ku.base.BasePresenter
import net.ku.ku.data.api.request.UpdateForgetPwdReq
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.KuRegexUtil
import net.ku.ku.util.Report
import net.ku.ku.value.ApiFailure
import net.ku.ku.value.StatusCode

class UpdatePasswordFragmentPresenter(fragment: UpdatePasswordFragment) :
    FragmentPresenter<UpdatePasswordFragment>(fragment) {

    /**
     * Built once per presenter, with the language code read from the R.string.LanguageCode
     * resource at construction.
     */
    private val apiMemberInfo = BasePresenter.ApiMemberInfo(
        BaseModel(),
        AppApplication.applicationContext.getString(R.string.LanguageCode)
    )

    fun checkNewWithdrawalPassword(
        newPassword: String,
        newWithdrawalPassword: String,
        thisView: Boolean,
        accountID: String
    ) {
        // With no fragment there is no field to mark, so the check ends here.
        val fragment = fragment() ?: return
        // Both values are lowercased with the default locale, so the sameness test ignores case:
        // "Abc123" and "abc123" count as equal.
        val lowercasePassword = newPassword.lowercase(Locale.getDefault())
        val lowercaseWithdrawalPassword = newWithdrawalPassword.lowercase(Locale.getDefault())
        when {
            // Six or more characters run the content rules, 1 to 5 characters (for example
            // "abc12") show the need-6 error, and an empty field clears the error.
            lowercaseWithdrawalPassword.length >= 6 -> {
                when {
                    // checkSecret is tried before checkSecIllegal, so input matching both shows
                    // only the easy error.
                    KuRegexUtil.checkSecret(lowercaseWithdrawalPassword) -> {
                        fragment.showNewWithdrawalPasswordEasyError()
                    }
                    KuRegexUtil.checkSecIllegal(lowercaseWithdrawalPassword) -> {
                        fragment.showNewWithdrawalPasswordIllegalError()
                    }
                    else -> {
                        // The clash with the login password is reported only when thisView is
                        // true; otherwise a value passing both rules just clears the error.
                        if (lowercaseWithdrawalPassword == lowercasePassword && thisView) {
                            fragment.showNewWithdrawalPasswordSameToPassword()
                        } else {
                            fragment.hideNewWithdrawalPasswordError()
                        }
                    }
                }
            }
            lowercaseWithdrawalPassword.isNotEmpty() -> {
                fragment.showNewWithdrawalPasswordNeed6()
            }
            else -> {
                fragment.hideNewWithdrawalPasswordError()
            }
        }
    }

    /**
     * Same rules and order as checkNewWithdrawalPassword, applied to the login password, with the
     * clash reported against the withdrawal password.
     */
    fun checkNewPassword(
        newPassword: String,
        newWithdrawalPassword: String,
        thisView: Boolean,
        accountID: String
    ) {
        val fragment = fragment() ?: return
        val lowercasePassword = newPassword.lowercase(Locale.getDefault())
        val lowercaseWithdrawalPassword = newWithdrawalPassword.lowercase(Locale.getDefault())
        when {
            lowercasePassword.length >= 6 -> {
                when {
                    KuRegexUtil.checkSecret(lowercasePassword) -> {
                        fragment.showNewPasswordEasyError()
                    }
                    KuRegexUtil.checkSecIllegal(lowercasePassword) -> {
                        fragment.showNewPasswordIllegalError()
                    }
                    else -> {
                        if (lowercasePassword == lowercaseWithdrawalPassword && thisView) {
                            fragment.showPasswordSameToNewWithdrawalPassword()
                        } else {
                            fragment.hideNewPasswordError()
                        }
                    }
                }
            }
            lowercasePassword.isNotEmpty() -> {
                fragment.showNewPasswordNeed6()
            }
            else -> {
                fragment.hideNewPasswordError()
            }
        }
    }

    fun updateForgetPwd(
        account: String,
        verificationCode: String,
        passwordTypeNo: String,
        pwd: String,
        withdrawPwd: String
    ) {
        KuDialogHelper.showLoadingDialog()
        // passwordTypeNo must be a decimal integer string; toInt throws NumberFormatException
        // otherwise.
        val updateForgetPwdReq = UpdateForgetPwdReq(
            account,
            verificationCode,
            passwordTypeNo.toInt(),
            pwd,
            withdrawPwd
        )

        // The session is captured before the request and handed with the success callback to
        // runOnMainThreadInLifecycle.
        val startSession = wrapper.session
        apiMemberInfo.run {
            ApiUpdateForgetPwd(updateForgetPwdReq)
                .done {
                    // it.first holds a status response for onApiStatusCode and it.second a success
                    // response; each is handled only when non-null.
                    it.first?.let { response ->
                        KuHelper.onApiStatusCode(response, fragment()) {
                            when (StatusCode.getEnum(it.error.code)) {
                                // These codes show the server message in a blocking dialog, clear
                                // the withdrawal password type and return true.
                                StatusCode.SC1307,
                                StatusCode.SC1354,
                                StatusCode.SC1356 -> {
                                    KuDialogHelper.showAndBlock(
                                        DialogMessage(
                                            fragment(),
                                            it.error.message
                                        )
                                    )
                                    fragment()?.cleanPassword(TYPE_WITHDRAWAL)
                                    return@onApiStatusCode true
                                }

                                // This group does the same for the login password type.
                                StatusCode.SC1308,
                                StatusCode.SC1353,
                                StatusCode.SC1355 -> {
                                    KuDialogHelper.showAndBlock(
                                        DialogMessage(
                                            fragment(),
                                            it.error.message
                                        )
                                    )
                                    fragment()?.cleanPassword(TYPE_PASSWORD)
                                    return@onApiStatusCode true
                                }
                                else -> {
                                    // Any unlisted code returns false to onApiStatusCode.
                                    return@onApiStatusCode false
                                }
                            }
                        }
                    }

                    it.second?.let { response ->
                        runOnMainThreadInLifecycle({
                            fragment()?.updateSuccess(response.data.message)
                        }, startSession)
                    }
                }
                .fail { ex ->
                    KuHelper.onTaskFailure(ApiFailure.ApiUpdateForgetPwd, ex, fragment())
                }
        }
    }

    companion object {
        /**
         * Type codes passed to the fragment's cleanPassword to pick which password to clear.
         */
        private const val TYPE_PASSWORD : Int = 1
        private const val TYPE_WITHDRAWAL : Int = 2
    }

    fun sendBugReport() {
        // A new Throwable records the caller's stack trace with the log entry.
        Report.addApiFailureLog("forgetTypeNo error", Throwable())
    }
}
