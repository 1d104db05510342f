/*
 * Shows the loading dialog for an activity. When no dialog is held, or the held one belongs to
 * another context, it creates a new LoadingDialog and stores it in KuDialogHelper's weak
 * reference. The dialog is shown only when it is not already showing and the activity is not
 * finishing. The optional mask is applied first, and any exception from showing is logged instead
 * of thrown.
 */
package net.ku.ku.util

import android.app.Activity

import java.lang.ref.WeakReference

import net.ku.ku.dialog.LoadingDialog
import net.ku.ku.value.Constant

internal class KuDialogHelperDoShowLoadingDialogClosure(private val useMask: Boolean) : (Activity) -> Unit {
    override fun invoke(activity: Activity) {
        // 如果没有 loadingDialog 或者之前的 loadingDialog context 和当下的 activity 不一样，重新创建 loadingDialog
        var loadingDialog = KuDialogHelper.wrLoadingDialog.get()
        if ((loadingDialog == null)
            || !loadingDialog.isContextEquals(activity)
        ) {
            loadingDialog = LoadingDialog(activity)
            // The reference is weak, so the dialog can be collected once nothing else holds it;
            // the local variable keeps it alive for the rest of this call.
            KuDialogHelper.wrLoadingDialog = WeakReference(loadingDialog)
        }
        Constant.LOGGER.debug(
            "loadingDialog:{} isShowing:{}",
            loadingDialog,
            loadingDialog.isShowing
        )
        if (!loadingDialog.isShowing && !activity.isFinishing()) {
            try {
                // 加载遮罩
                if (useMask) loadingDialog.useLoadingMask()
                // 显示 loadingDialog
                loadingDialog.show()
            } catch (e: Exception) {
                Constant.LOGGER.error("Occur error", e)
            }
        }
    }
}
