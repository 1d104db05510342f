/*
 * Routes the member window's menu clicks to actions on the given LiveActivity. The dialog handlers
 * (edit icon, transfer) and the get-point handler release the action lock with
 * setActionLock(false). The record handlers switch the full view by its string key instead and
 * leave the lock untouched.
 */
package net.ku.sm.activity

import android.widget.Toast
import net.ku.sm.R
import net.ku.sm.data.SmCache
import net.ku.sm.window.MemberWindow

class LiveActivityMemberWindowClosure2x1(private val activity: LiveActivity) : MemberWindow.OnWindowClickListener {
    override fun onEditIcon() {
        // The safe call skips showing when selectHeadDialog is null, but the lock is still
        // released on the next line.
        activity.selectHeadDialog?.show()
        activity.setActionLock(false)
    }

    override fun onTransfer() {
        // When no transfer dialog exists, a long toast explains why and null falls through, so the
        // lock is still released below.
        val transferDialog = activity.transferDialog ?: run {
            Toast.makeText(
                activity,
                activity.getString(R.string.sm_show_transfer_fail_with_no_transfer_dialog),
                Toast.LENGTH_LONG
            ).show()
            null
        }
        transferDialog?.showBaseTransferDialog()
        activity.setActionLock(false)
    }

    override fun onTvRecord() {
        // The watch-history index is reset to 0 before the view opens.
        SmCache.put("WatchHistoryIndex", 0)
        activity.changeFullView("LIVE_INDEX_WATCH_HISTORY")
    }

    override fun onGiftRecord() {
        activity.changeFullView("LIVE_INDEX_GIFT_RECORD")
    }

    override fun onGetPoint() {
        activity.setActionLock(false)
    }

    override fun onPointRecord() {
        activity.changeFullView("LIVE_INDEX_PRIVATE_BEAUTY_RECORD")
    }
}
