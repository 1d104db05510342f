/*
 * Builds a SimpleMessageDialog for an activity that back presses and outside taps cannot cancel,
 * tied to one list position of the given MemberFragment.
 */
package net.ku.ku.activity.member

import android.app.Activity
import net.ku.ku.dialog.SimpleMessageDialog

internal class MemberFragmentUpdateAdapterViewClosure(private val pos: Int?, private val fragment: MemberFragment) :
    Function1<Activity, SimpleMessageDialog> {
    override fun invoke(activity: Activity): SimpleMessageDialog {
        return SimpleMessageDialog(activity).apply {
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            // Refreshes the item at pos once the dialog reports back
            setListener {
                // With a null pos the listener does nothing; otherwise getMainList(false) supplies
                // the data passed to updateSpecificView.
                pos?.let {
                    with(fragment) { mainAdapter?.updateSpecificView(getMainList(false), pos) }
                }
            }
        }
    }
}
