/*
 * A stateless singleton factory that updateMemberDepositLogCancel passes to
 * KuDialogHelper.showAndBlock. It returns the cancel-success notice with an auto-dismiss time of
 * 2000, and the notice can also be closed by the back key or an outside tap.
 */
package net.ku.ku.activity.deposit.fragment

import android.app.Activity
import net.ku.ku.R
import net.ku.ku.dialog.SimpleMessageDialog

internal object DepositDetailIdFragmentUpdateMemberDepositLogCancelClosure : (Activity) -> SimpleMessageDialog {

    override fun invoke(activity: Activity): SimpleMessageDialog {
        val depositCompletedDialog = SimpleMessageDialog(activity)
        depositCompletedDialog.setAutoFrameVisible(R.string.trade_cancel_success)
        depositCompletedDialog.setAutoDismissTime(2000)
        depositCompletedDialog.setCancelable(true)
        depositCompletedDialog.setCanceledOnTouchOutside(true)
        return depositCompletedDialog
    }
}
