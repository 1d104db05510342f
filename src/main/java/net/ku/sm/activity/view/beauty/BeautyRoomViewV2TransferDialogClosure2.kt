/*
 * Returns the transferDialog of the held context when that context is a LiveActivity, and null for
 * any other context.
 */
package net.ku.sm.activity.view.beauty

import android.content.Context

import net.ku.sm.activity.LiveActivity
import net.ku.sm.ui.transferDialog.BaseSMTransferDialog

internal class BeautyRoomViewV2TransferDialogClosure2(
    private val context: Context
) : () -> BaseSMTransferDialog? {
    override fun invoke(): BaseSMTransferDialog? {
        return (context as? LiveActivity)?.transferDialog
    }
}
