/*
 * When run, shows the fast-transfer view with the balance and error held in the shared atomic
 * references, so the balance must already be set, because a null value throws
 * NullPointerException.
 */
package net.ku.ku.module.sm

import java.math.BigDecimal
import java.util.concurrent.atomic.AtomicReference
import net.ku.ku.value.StatusCode

class SMTransferDialogPresenterGetBalanceClosure1x1(
    private val dialog: SMTransferDialog,
    private val gameBalance: AtomicReference<BigDecimal?>,
    private val gameError: AtomicReference<StatusCode?>
) : () -> Unit by { dialog.showFastTransView(gameBalance.get()!!, gameError.get()) }
