/*
 * When invoked, shows the sm_login_with_ot message on the presenter's activity, and is skipped
 * when activity() returns null.
 */
package net.ku.sm.service

import net.ku.sm.R
import net.ku.sm.activity.LiveActivityPresenter

internal class WSRepoGetGetRSInfoApiTypeErrorClosure1x1x2(
    private val presenter: LiveActivityPresenter
) : () -> Unit {

    override fun invoke() {
        presenter.activity()?.showMsg(R.string.sm_login_with_ot, true)
    }
}
