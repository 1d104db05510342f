/*
 * Builds the dialog that showErrorDialog passes to KuDialogHelper.showAndBlock. It has the fixed
 * fail title and the raw msg as its body, and both the back key and outside taps are disabled.
 */
package net.ku.ku.activity.deposit.fragment

import android.app.Activity
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.dialog.SimpleMessageDialog

internal class DepositDetailIdFragmentShowErrorDialogClosure(private val msg: String?) : (Activity) -> SimpleMessageDialog {
    override fun invoke(activity: Activity): SimpleMessageDialog {
        val dialog = SimpleMessageDialog(activity,
                AppApplication.applicationContext.getString(R.string.deposit_online_fail),
                msg,
                false)
        dialog.setCanceledOnTouchOutside(false)
        dialog.setCancelable(false)
        return dialog
    }
}
