/*
 * Post-sign-in callback that asks the attached LoginActivity, if any, to check the quick-login
 * settings for the account ID held in KuCache.
 */
package net.ku.ku.activity.login

import net.ku.ku.activity.main.KuCache

internal class LoginFragmentPresenterMemberSignInClosure5x1(private val presenter: LoginFragmentPresenterKt) : () -> Unit {
    override fun invoke() {
        val login = presenter.getAttachContext<LoginActivity?>()
        login?.checkQuickLoginSetting(KuCache.getInstance().accountID)
    }
}
