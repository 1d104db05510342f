/*
 * Shows the error message from a failed deposit-log response in a dialog that cannot be cancelled,
 * and sends the fragment to the trade record screen once that dialog's listener fires. It hands
 * KuDialogHelper.showAndBlock a DialogMessage and a factory that builds the dialog for the given
 * activity.
 */
package net.ku.ku.activity.deposit.fragment

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper

/**
 * 顯示存款失敗的對話框
 */
internal class DepositDetailIdFragmentPresenterGetMemberDepositLogOnlinePayByAccountIDClosure1x1x2(private val presenter: DepositDetailIdFragmentPresenter, private val resp: ErrorResp) : Function0<Unit> {
    override fun invoke() {
        // The lambda receives the activity and must return the dialog; the same error text goes
        // into both the DialogMessage and the dialog body.
        KuDialogHelper.showAndBlock(DialogMessage(presenter.fragment(), resp.error.message)) { activity ->
            val dialog = SimpleMessageDialog(
                activity,
                AppApplication.applicationContext.getString(R.string.dialog_information),
                resp.error.message,
                false
            )
            // With both turned off, neither an outside tap nor the back key closes the dialog.
            dialog.setCanceledOnTouchOutside(false)
            dialog.setCancelable(false)
            // 關閉後導向交易紀錄
            dialog.setListener { presenter.fragment()?.goTradeRecord() }
            dialog
        }
    }
}
