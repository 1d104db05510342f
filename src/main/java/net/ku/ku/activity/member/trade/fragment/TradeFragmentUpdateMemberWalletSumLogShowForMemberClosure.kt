/*
 * Builds a message dialog showing the given text. Unlike the fixed-resource variants it takes msg
 * at construction; it then closes after 2000 ms or on back or an outside touch.
 */
package net.ku.ku.activity.member.trade.fragment

import android.app.Activity

import net.ku.ku.dialog.SimpleMessageDialog

internal class TradeFragmentUpdateMemberWalletSumLogShowForMemberClosure(
    private val msg: String
) : (Activity) -> SimpleMessageDialog {

    override fun invoke(activity: Activity): SimpleMessageDialog {
        return SimpleMessageDialog(activity).apply {
            setAutoFrameVisible(msg)
            setAutoDismissTime(2000L)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
    }
}
