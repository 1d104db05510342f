/*
 * Builds, for a given Activity, an information dialog that shows the response's error message, and
 * is passed to KuDialogHelper.showAndBlock from the error path above. The dialog's listener sends
 * the presenter's fragment to its trade record screen, if the fragment is still there.
 */
package net.ku.ku.activity.deposit.fragment.online

import android.app.Activity

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.dialog.SimpleMessageDialog

internal class ErrorDialogFactory(
    private val resp: ErrorResp,
    private val presenter: DepositOnlineFragmentPresenter
): (Activity) -> SimpleMessageDialog {
    override fun invoke(activity: Activity): SimpleMessageDialog {
        val dialogMessage = resp.error.message
        val simpleMessageDialog = SimpleMessageDialog(
            activity,
            AppApplication.applicationContext.getString(R.string.dialog_information),
            dialogMessage,
            false
        )
        // Outside touches and the back key cannot close it, so the listener below is how the flow
        // continues.
        simpleMessageDialog.setCanceledOnTouchOutside(false)
        simpleMessageDialog.setCancelable(false)
        simpleMessageDialog.setListener {
            presenter.fragment()?.goTradeRecord()
        }
        return simpleMessageDialog
    }
}
