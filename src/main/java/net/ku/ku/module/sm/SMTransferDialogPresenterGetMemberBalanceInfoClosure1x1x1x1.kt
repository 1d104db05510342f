/*
 * When run, sets the dialog's main balance to BigDecimal.ZERO.
 */
package net.ku.ku.module.sm

import java.math.BigDecimal

class SMTransferDialogPresenterGetMemberBalanceInfoClosure1x1x1x1(
    private val dialog: SMTransferDialog
) : () -> Unit by { dialog.setMainBalance(BigDecimal.ZERO) }
