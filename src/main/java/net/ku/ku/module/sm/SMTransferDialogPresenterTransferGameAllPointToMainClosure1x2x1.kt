/*
 * When run, shows the transfer-success string on the presenter's activity, calls getBalance to
 * refresh the balance, and finally calls transferSuccess on dialog.l.
 */
package net.ku.ku.module.sm

import net.ku.ku.AppApplication
import net.ku.ku.R

class SMTransferDialogPresenterTransferGameAllPointToMainClosure1x2x1(
    private val presenter: SMTransferDialog.Presenter, private val dialog: SMTransferDialog
) : () -> Unit by {
    presenter.showSuccessMsg(AppApplication.applicationContext.getString(R.string.fast_trans_dialog_trans_success), presenter.activity())
    presenter.getBalance()
    dialog.l.transferSuccess()
}
