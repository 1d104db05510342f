/*
 * When run, shows the dialog, opens the fast-transfer view for the dialog's game with a zero
 * balance, and then makes the logout lock view visible.
 */
package net.ku.ku.module.sm

import android.view.View
import java.math.BigDecimal

class SMTransferDialogPresenterCheckLogoutClosure(
    private val dialog: SMTransferDialog
) : () -> Unit by {
    dialog.dialog.show()
    dialog.fastTransView.showFastTransDialogView(dialog.game, BigDecimal.ZERO, null, true, false)
    dialog.logoutLockView.visibility = View.VISIBLE
}
