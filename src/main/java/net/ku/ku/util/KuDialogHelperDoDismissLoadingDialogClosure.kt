/*
 * Dismisses the loading dialog held in KuDialogHelper's weak reference, but only while it is
 * showing and the activity is not finishing.
 */
package net.ku.ku.util

import android.app.Activity

internal object KuDialogHelperDoDismissLoadingDialogClosure : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        val loadingDialog = KuDialogHelper.wrLoadingDialog.get()
        if (loadingDialog != null) {
            if (loadingDialog.isShowing && !activity.isFinishing) {
                loadingDialog.dismiss()
            }
        }
    }
}
