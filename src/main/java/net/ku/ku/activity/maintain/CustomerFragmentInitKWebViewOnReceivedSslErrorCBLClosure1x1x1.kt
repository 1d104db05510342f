/*
 * Given an activity, builds a message dialog that can't be dismissed by touching outside it and
 * whose listener runs the fragment's back handling.
 */
package net.ku.ku.activity.maintain

import android.app.Activity
import net.ku.ku.dialog.SimpleMessageDialog

internal class CustomerFragmentInitKWebViewOnReceivedSslErrorCBLClosure1x1x1(private val fragment: CustomerFragmentKt) : (Activity) -> SimpleMessageDialog {
    override fun invoke(activity: Activity): SimpleMessageDialog {
        val dialog = SimpleMessageDialog(activity)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setListener {
            fragment.doOnBackPressed()
        }
        return dialog
    }
}
