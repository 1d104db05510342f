/*
 * Callback that shows a blocking dialog with fast_trans_dialog_fail, and hands fragment() to
 * DialogMessage without a null check.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.R
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper

internal class NewPlatformTransferFragmentPresenterSubmitTransactionClosure1x1x1x10(private val presenter: NewPlatformTransferFragmentPresenter) : () -> Unit {
    override fun invoke() {
        KuDialogHelper.showAndBlock(DialogMessage(presenter.fragment(), R.string.fast_trans_dialog_fail))
    }
}
