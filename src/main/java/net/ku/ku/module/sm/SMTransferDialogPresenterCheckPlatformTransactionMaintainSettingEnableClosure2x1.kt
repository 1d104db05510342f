/*
 * When run, passes 1 to the dialog's updateTransferMaintain.
 */
package net.ku.ku.module.sm

class SMTransferDialogPresenterCheckPlatformTransactionMaintainSettingEnableClosure2x1(
    private val dialog: SMTransferDialog
) : () -> Unit by { dialog.updateTransferMaintain(1) }
