/*
 * Runs after registration succeeds. It signs the new member in first, then adds an auto-login lock
 * profile for the account if none exists yet.
 */
package net.ku.ku.activity.memberRegister

import androidx.core.util.Pair

import java.util.Locale

import net.ku.ku.AppApplication
import net.ku.ku.data.api.request.RegisterMemberReq
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.RegisterMemberResp
import net.ku.ku.module.common.crypto.KeyStoreHelper
import net.ku.ku.util.AutoLoginLockHelper
import net.ku.ku.value.Constant

internal class MemberRegisterFragmentPresenterRegisterMemberClosure1x2(private val presenter: MemberRegisterFragmentPresenter
                                           , private val pair: Pair<ErrorResp, RegisterMemberResp>
                                           , private val req: RegisterMemberReq
) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.memberSignIn()
        // The account ID is lowercased with the default locale. A missing response, data or ID
        // becomes an empty string, which still goes through the profile check below.
        val account = pair.second?.data?.accountID
            ?.lowercase(Locale.getDefault())
            .orEmpty()
        val expendInfo = req.getPWD()

        // Store an auto-login lock profile for the new account if none exists yet
        val autoLoginLockHelper = AutoLoginLockHelper(AppApplication.applicationContext)
        // The guard keeps an existing profile for this account from being overwritten. The profile
        // is saved under KeyStoreHelper.toSha1 of the lowercased account, and the value from
        // req.getPWD() is stored as its login info.
        if (!autoLoginLockHelper.haveLockProfileByAcc(account)) {
            autoLoginLockHelper.saveLockProfile(account, KeyStoreHelper.toSha1(account))
            autoLoginLockHelper.updateLoinInfo(AppApplication.applicationContext, account, expendInfo)
            Constant.LOGGER.info("saveLockProfile")
        }
    }
}
