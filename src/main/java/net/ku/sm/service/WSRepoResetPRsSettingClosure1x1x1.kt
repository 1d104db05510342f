/*
 * As a no-argument function, shows sm_prs_reconnect_all_fail_max on the presenter's activity, and
 * does nothing without an activity.
 */
package net.ku.sm.service

import net.ku.sm.R
import net.ku.sm.activity.LiveActivityPresenter

internal class WSRepoResetPRsSettingClosure1x1x1(private val presenter: LiveActivityPresenter) : () -> Unit {
    override fun invoke() {
        presenter.activity()?.showMsg(R.string.sm_prs_reconnect_all_fail_max, true)
    }
}
