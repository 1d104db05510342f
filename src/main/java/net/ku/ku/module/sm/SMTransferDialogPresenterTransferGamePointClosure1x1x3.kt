/*
 * Callback that re-enables the dialog's fast-transfer button by passing true to
 * changeFastTransferBtnStatus.
 */
package net.ku.ku.module.sm

/**
 * 恢復快速轉帳按鈕狀態
 * @suppress
 */
internal class SMTransferDialogPresenterTransferGamePointClosure1x1x3(private val dialog: SMTransferDialog) : () -> Unit {
    override fun invoke() {
        dialog.fastTransView.changeFastTransferBtnStatus(true)
    }
}
