/*
 * Error callback for sign-in: when a quick-login attempt fails with API error code 4009, the
 * fragment first switches to login selection 26. In every case it then gets the throwable and the
 * original request.
 */
package net.ku.ku.activity.login

import net.ku.ku.data.api.request.MemberSignInReq
import net.ku.ku.exception.ApiResponseException

internal class LoginFragmentPresenterMemberSignInClosure4x1(
    private val throwable: Throwable,
    private val isQuicklogin: Boolean,
    private val presenter: LoginFragmentPresenterKt,
    private val memberSignInReq: MemberSignInReq
) : () -> Unit {
    override fun invoke() {
        if (throwable is ApiResponseException && isQuicklogin && throwable.errorResp.error.code == "4009")
            presenter.fragment()?.onLoginSelectionSelect(26)
        presenter.fragment()?.memberSignInError(throwable, memberSignInReq)
    }
}
