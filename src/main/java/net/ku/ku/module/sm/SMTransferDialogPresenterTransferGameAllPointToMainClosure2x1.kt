/*
 * On failure, this first dismisses the base transfer dialog and then passes the throwable to
 * KuHelper.onTaskFailure, tagged ApiTransferGameAllPointToMain.
 */
package net.ku.ku.module.sm

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

class SMTransferDialogPresenterTransferGameAllPointToMainClosure2x1(
    private val dialog: SMTransferDialog,
    private val e: Throwable
) : () -> Unit by {
    dialog.dismissBaseTransferDialog()
    KuHelper.onTaskFailure(ApiFailure.ApiTransferGameAllPointToMain, e)
}
