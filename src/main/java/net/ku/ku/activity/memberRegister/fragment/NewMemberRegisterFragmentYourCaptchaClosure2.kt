/*
 * Singleton function object that builds a SimpleMessageDialog for the given Activity.
 */
package net.ku.ku.activity.memberRegister.fragment

import android.app.Activity

import net.ku.ku.dialog.SimpleMessageDialog

internal object NewMemberRegisterFragmentYourCaptchaClosure2 : (Activity) -> SimpleMessageDialog {
    override fun invoke(activity: Activity): SimpleMessageDialog {
        // Each call returns a new dialog; this object caches nothing.
        return SimpleMessageDialog(activity)
    }
}
