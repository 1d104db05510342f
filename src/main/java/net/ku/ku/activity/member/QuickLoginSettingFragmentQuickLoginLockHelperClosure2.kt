/*
 * Supplies a new QuickLoginLockHelper built on the application context each time it is invoked.
 */
package net.ku.ku.activity.member

import net.ku.ku.AppApplication
import net.ku.ku.util.patternlock.QuickLoginLockHelper

internal object QuickLoginSettingFragmentQuickLoginLockHelperClosure2 : () -> QuickLoginLockHelper {
    override fun invoke(): QuickLoginLockHelper {
        return QuickLoginLockHelper(AppApplication.applicationContext)
    }
}
