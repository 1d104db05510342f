/*
 * Gives back a new SimpleMessageDialog for the given activity, with no setup and no state kept.
 */
package net.ku.ku.activity.member

import android.app.Activity
import net.ku.ku.dialog.SimpleMessageDialog

internal object MemberFragmentGetIsMemberAlertGiftCashFlowClosure : Function1<Activity, SimpleMessageDialog> {

    override fun invoke(activity: Activity): SimpleMessageDialog {
        return SimpleMessageDialog(activity)
    }
}
