/*
 * When run, passes true to changeFastTransferBtnStatus on the fast-transfer view.
 */
package net.ku.ku.module.sm

class SMTransferDialogPresenterTransferGameAllPointToMainClosure1x1x2(
    private val dialog: SMTransferDialog
) : () -> Unit by { dialog.fastTransView.changeFastTransferBtnStatus(true) }
