/*
 * When run, passes 0 to the dialog's updateTransferMaintain.
 */
package net.ku.ku.module.sm

class SMTransferDialogPresenterCheckPlatformTransactionMaintainSettingEnableClosure1x1x1(
    private val dialog: SMTransferDialog
) : () -> Unit by { dialog.updateTransferMaintain(0) }
