/*
 * Timeout handler for the client IP access check: shows the close dialog with the timeout text
 * plus "#" and that API's failure code, and does nothing without an attached activity.
 */
package net.ku.ku.module.sm

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.module.common.appstate.ActivityPresenter
import net.ku.ku.value.ApiFailure

internal class SMLoginUtilDoLoginClosure3x1(
    private val presenter: ActivityPresenter<*>,
    private val util: SMLoginUtil,
) : () -> Unit {
    override fun invoke() {
        util.showCloseSMMsg(
            presenter.activity() ?: return,
            AppApplication.applicationContext
                .getString(R.string.dialog_api_timeout) + "#${ApiFailure.ApiCheckClientIPAddressIsAllowAccess.code}"
        )
    }
}
