/*
 * Callbacks a transfer dialog uses to report success, failure and dismissal.
 */
package net.ku.sm.ui.transferDialog

interface OnBaseSMTransferListener {

    fun transferSuccess()

    fun transferFail()

    fun onDismiss()

}
