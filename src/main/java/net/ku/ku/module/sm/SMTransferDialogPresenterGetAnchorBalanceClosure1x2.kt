/*
 * When run, hands the anchor balance data from the captured pair to the fast-transfer view, and if
 * the pair's second element is null, null is passed on.
 */
package net.ku.ku.module.sm

import androidx.core.util.Pair
import net.ku.ku.data.api.response.DataResp
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetAnchorBalanceResp

class SMTransferDialogPresenterGetAnchorBalanceClosure1x2(
    private val dialog: SMTransferDialog,
    private val pair: Pair<ErrorResp, DataResp<GetAnchorBalanceResp>>
) : () -> Unit by { dialog.fastTransView.updateAnchorBalance(pair.second?.data) }
