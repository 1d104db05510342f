/*
 * A no-argument closure that passes the captured throwable to KuHelper.onTaskFailure, tagged
 * ApiVerifyWithdrawPWD, with the presenter's fragment, which may be null.
 */
package net.ku.ku.activity.member.memberProfile

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class ContactInformationPresenterVerifyWithdrawPWDClosure2x1(private val throwable: Throwable, private val presenter: ContactInformationPresenter) : () -> Unit {
    override fun invoke() {
        KuHelper.onTaskFailure(ApiFailure.ApiVerifyWithdrawPWD, throwable, presenter.fragment())
    }
}
