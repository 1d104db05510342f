/*
 * When invoked, shows the sm_please_revisit_and_operate message through the presenter's activity,
 * and does nothing if there is no activity.
 */
package net.ku.sm.service

import net.ku.sm.R
import net.ku.sm.activity.LiveActivityPresenter

internal class WSRepoGetGetRSInfoApiTypeErrorClosure1x1x1(
    private val presenter: LiveActivityPresenter
) : () -> Unit {

    override fun invoke() {
        presenter.activity()?.showMsg(R.string.sm_please_revisit_and_operate, true)
    }
}
