/*
 * When run, shows the fast-transfer view with a zero balance and the captured status code.
 */
package net.ku.ku.module.sm

import java.math.BigDecimal
import net.ku.ku.value.StatusCode

class SMTransferDialogPresenterCheckAccountClosure1x1x1(
    private val dialog: SMTransferDialog, private val code: StatusCode
) : () -> Unit by { dialog.showFastTransView(BigDecimal.ZERO, code) }
