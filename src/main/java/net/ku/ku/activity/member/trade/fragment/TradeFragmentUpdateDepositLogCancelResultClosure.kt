/*
 * Builds the cancel-success message dialog for an activity; it closes itself after 2000 ms, and
 * back or an outside touch also dismisses it.
 */
package net.ku.ku.activity.member.trade.fragment

import android.app.Activity

import net.ku.ku.R
import net.ku.ku.dialog.SimpleMessageDialog

internal object TradeFragmentUpdateDepositLogCancelResultClosure : (Activity) -> SimpleMessageDialog {

    override fun invoke(activity: Activity): SimpleMessageDialog =
        SimpleMessageDialog(activity).apply {
            setAutoFrameVisible(R.string.trade_cancel_success)
            setAutoDismissTime(2000L)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
}
