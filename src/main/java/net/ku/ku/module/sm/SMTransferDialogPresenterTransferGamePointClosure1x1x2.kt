/*
 * Callback that dismisses the transfer dialog it was built with when invoked.
 */
package net.ku.ku.module.sm

/**
 * 關閉轉帳 dialog
 * @suppress
 */
internal class SMTransferDialogPresenterTransferGamePointClosure1x1x2(private val dialog: SMTransferDialog) : () -> Unit {
    override fun invoke() {
        dialog.dismissBaseTransferDialog()
    }
}
