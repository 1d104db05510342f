/*
 * Deferred callback that asks the attached LoginActivity to run checkQuickLoginSetting for the
 * cached accountID; nothing happens if getAttachContext returns null.
 */
package net.ku.ku.activity.setProtectPassword

import net.ku.ku.activity.login.LoginActivity
import net.ku.ku.activity.main.KuCache

internal class SetProtectPasswordFragmentPresenterMemberSignInClosure1x2x2(
    private val presenter: SetProtectPasswordFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        presenter.getAttachContext<LoginActivity?>()?.checkQuickLoginSetting(KuCache.getInstance().accountID)
    }
}
