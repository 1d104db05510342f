/*
 * Shows the fast-transfer view with the game balance and error read from the shared atomic
 * references, so a null balance throws NullPointerException.
 */
package net.ku.ku.module.sm

import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicReference
import net.ku.ku.value.StatusCode

class SMTransferDialogPresenterGetGameBalanceClosure1x3(
    private val dialog: SMTransferDialog,
    private val gameBalance: AtomicReference<BigDecimal?>,
    private val gameError: AtomicReference<StatusCode?>
) : () -> Unit by { dialog.showFastTransView(gameBalance.get()!!, gameError.get()) }
