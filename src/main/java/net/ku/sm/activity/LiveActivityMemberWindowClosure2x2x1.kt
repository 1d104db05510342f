/*
 * Invoking it attaches a dismiss listener to the window that clears the live footer's "more"
 * selection.
 */
package net.ku.sm.activity

import net.ku.sm.window.MemberWindow

internal class LiveActivityMemberWindowClosure2x2x1(private val window: MemberWindow, private val activity: LiveActivity) : () -> Unit {
    override fun invoke() {
        window.setOnDismissListener { activity.liveFooter.updateMoreSelect(false) }
    }
}
