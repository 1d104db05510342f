/*
 * Second stage of member sign-in, run on the result of the sign-in call, which turns the response
 * pair into a deferred. It rejects with an ApiResponseException, or it resolves with null once the
 * account has been stored. A non-null error in the pair's first slot always wins over any data. On
 * success it saves the lowercased login account, caches the account ID, refreshes any existing
 * "_pLock" and "_sLock" lock profiles, and saves an auto-login profile for the account.
 */
package net.ku.ku.activity.login

import androidx.core.util.Pair
import java.util.Locale
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.login.LoginFragmentPresenterKt.SignMode
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.api.request.MemberSignInReq
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.MemberSignInResp
import net.ku.ku.exception.ApiResponseException
import net.ku.ku.module.common.crypto.KeyStoreHelper
import net.ku.ku.util.AutoLoginLockHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.patternlock.QuickLoginLockHelper
import net.ku.ku.value.Constant
import net.ku.ku.value.Key
import org.jdeferred2.Deferred
import org.jdeferred2.DonePipe
import org.jdeferred2.impl.DeferredObject

class LoginFragmentPresenterMemberSignInClosure3(
    private val signMode: Int,
    private val presenter: LoginFragmentPresenterKt,
    private val isQuicklogin: Boolean,
    private val memberSignInReq: MemberSignInReq
) : DonePipe<Pair<ErrorResp, MemberSignInResp>, ErrorResp, Throwable, Void> {
    override fun pipeDone(pair: Pair<ErrorResp, MemberSignInResp>?): Deferred<ErrorResp, Throwable, Void> {
        pair?.first?.let {
            // SECURITY_PHONE and SLIDER_CAPTCHA keep the earlier quick-login flag; every other mode
            // takes it from this request.
            if (signMode != SignMode.SECURITY_PHONE&&signMode != SignMode.SLIDER_CAPTCHA) presenter.hasQuicklogin = isQuicklogin
            // Under quick login, codes 4009 and 4016 have their message replaced in place with the
            // quick-login password error string, so the rejection below carries that text.
            if (presenter.hasQuicklogin && (it.error.code == "4009" || it.error.code == "4016")) {
                it.error.message = AppApplication.applicationContext.getString(R.string.ku_login_quickLogin_pwd_error)
            }
            // Code 4001 also goes through the general status-code handler, with no fragment
            // passed; the rejection still follows.
            if (it.error.code == "4001") KuHelper.onApiStatusCode(it)
            // Rejecting here means nothing is stored whenever an error is present, even if second
            // also holds data.
            return DeferredObject<ErrorResp, Throwable, Void>().reject(ApiResponseException(it.error.message, it))
        }

        // Reached only when pair is null or its first slot is null.
        if (pair != null) {
            // Any throwable raised while storing the account is turned into a rejection carrying
            // DEF_6000 instead of propagating.
            try {
                pair.second?.let { memberSignInResp ->
                    val loginAccount = memberSignInReq.accountID.lowercase(Locale.getDefault())
                    val accountID = memberSignInResp.data.accountID.lowercase(Locale.getDefault())
                    val phoneNo = memberSignInResp.data.cellPhone
                    //儲存之後快速登入與手勢圖形的帳號
                    MxSharedPreferences.putSpString(
                        AppApplication.applicationContext,
                        Key.LoginAccount.toString(),
                        loginAccount
                    )
                    KuCache.getInstance().tag().put(R.string.AccountIDKey, accountID)
                    // Each lock profile already held for this account gets the new password and
                    // phone number; none is created here.
                    QuickLoginLockHelper(AppApplication.applicationContext).apply {
                        if (haveLockProfileByAcc(
                                accountID,
                                "_pLock"
                            )
                        ) updateLoinInfo(
                            AppApplication.applicationContext,
                            "_pLock",
                            accountID,
                            memberSignInReq.accountPWD,
                            phoneNo
                        )
                        if (haveLockProfileByAcc(
                                accountID,
                                "_sLock"
                            )
                        ) updateLoinInfo(
                            AppApplication.applicationContext,
                            "_sLock",
                            accountID,
                            memberSignInReq.accountPWD,
                            phoneNo
                        )
                    }
                    // Unlike those lock profiles, the auto-login profile is saved on every
                    // successful sign-in, keyed by the account ID with its SHA-1, and then updated
                    // with the password.
                    AutoLoginLockHelper(AppApplication.applicationContext).apply {
                        saveLockProfile(
                            accountID,
                            KeyStoreHelper.toSha1(accountID)
                        )
                        updateLoinInfo(
                            AppApplication.applicationContext,
                            accountID,
                            memberSignInReq.accountPWD
                        )
                    }
                    Constant.LOGGER.info("saveLockProfile")
                    // Success carries no value, so the deferred resolves with null.
                    return DeferredObject<ErrorResp, Throwable, Void>().resolve(null)
                }
            } catch (e: Throwable) {
                return DeferredObject<ErrorResp, Throwable, Void>().reject(ApiResponseException("Response handle occurs error!", ErrorResp.DEF_6000))
            }
        }
        // A null pair, or one whose first and second slots are both null, ends here with DEF_5999.
        return DeferredObject<ErrorResp, Throwable, Void>().reject(ApiResponseException("Response is not as expected!", ErrorResp.DEF_5999))
    }
}
