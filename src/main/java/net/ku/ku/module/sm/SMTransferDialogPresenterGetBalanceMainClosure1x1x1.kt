/*
 * When run, sets the dialog's main balance to the balanceAmount in the captured balance response.
 */
package net.ku.ku.module.sm

import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.GetBalanceResp

class SMTransferDialogPresenterGetBalanceMainClosure1x1x1(
    private val dialog: SMTransferDialog,
    private val resp: DataResp<GetBalanceResp>
) : () -> Unit by { dialog.setMainBalance(resp.data.balanceAmount) }
