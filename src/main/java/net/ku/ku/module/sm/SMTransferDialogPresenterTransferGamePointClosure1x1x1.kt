/*
 * Callback that makes the presenter fetch the balance again when invoked.
 */
package net.ku.ku.module.sm

/**
 * 重新取得餘額
 * @suppress
 */
internal class SMTransferDialogPresenterTransferGamePointClosure1x1x1(private val presenter: SMTransferDialog.Presenter) : () -> Unit {
    override fun invoke() {
        presenter.getBalance()
    }
}
