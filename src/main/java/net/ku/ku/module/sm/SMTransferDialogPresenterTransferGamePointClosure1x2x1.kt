/*
 * Runs after a successful transfer, in order: it shows a localized success message on the
 * presenter's activity, refreshes the balance, then notifies the dialog's listener.
 */
package net.ku.ku.module.sm

import net.ku.ku.AppApplication
import net.ku.ku.R

/**
 * 轉帳成功：
 *   1. 顯示成功訊息
 *   2. 重新取得餘額
 *   3. 通知轉帳成功
 * @suppress
 */
internal class SMTransferDialogPresenterTransferGamePointClosure1x2x1(private val presenter: SMTransferDialog.Presenter, private val dialog: SMTransferDialog) : () -> Unit {
    override fun invoke() {
        val tip = AppApplication.applicationContext.getString(R.string.fast_trans_dialog_trans_success)
        presenter.showSuccessMsg(tip, presenter.activity())
        presenter.getBalance()
        dialog.l.transferSuccess()
    }
}
