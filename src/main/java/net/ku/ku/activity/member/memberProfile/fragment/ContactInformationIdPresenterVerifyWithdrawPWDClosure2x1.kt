/*
 * Callback that passes a failed withdraw-password verification and its Throwable, tagged
 * ApiVerifyWithdrawPWD, to KuHelper's shared failure handling for the presenter's fragment.
 */
package net.ku.ku.activity.member.memberProfile.fragment

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class ContactInformationIdPresenterVerifyWithdrawPWDClosure2x1(
    private val error: Throwable,
    private val presenter: ContactInformationIdPresenter
) : () -> Unit {
    override fun invoke() {
        KuHelper.onTaskFailure(ApiFailure.ApiVerifyWithdrawPWD, error, presenter.fragment())
    }
}
