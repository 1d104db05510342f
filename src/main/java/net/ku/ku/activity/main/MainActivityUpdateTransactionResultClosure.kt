/*
 * Builds a cancelable success dialog that auto-dismisses after 2000 (as passed to
 * setAutoDismissTime); its listener reopens the currently selected game's page only when
 * isHasSwitchTask is true.
 */
package net.ku.ku.activity.main

import android.app.Activity

import net.ku.ku.R
import net.ku.ku.dialog.SimpleMessageDialog

internal class MainActivityUpdateTransactionResultClosure(
    private val isHasSwitchTask: Boolean,
    private val mainActivity: MainActivityKt
) : Function1<Activity, SimpleMessageDialog> {

    override fun invoke(activity: Activity): SimpleMessageDialog {
        return SimpleMessageDialog(activity).apply {
            setAutoFrameVisible(R.string.fast_trans_dialog_trans_success)
            setAutoDismissTime(2000)
            setCancelable(true)
            setCanceledOnTouchOutside(true)
            // nowSelectedGame is read when the listener fires, not when the dialog is built.
            setListener { _ ->
                if (isHasSwitchTask) {
                    mainActivity.goNextPage(mainActivity.nowSelectedGame, null)
                }
            }
        }
    }
}
