/*
 * Deferred callback that shows the held ErrorResp's Error.message through showErrorMag, skipped
 * when no fragment is attached.
 */
package net.ku.ku.activity.setProtectPassword

import net.ku.ku.data.api.response.ErrorResp

internal class SetProtectPasswordFragmentPresenterSetProtectCodeClosure1x1x1x1(
    private val presenter: SetProtectPasswordFragmentPresenter,
    private val errorResp: ErrorResp
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.showErrorMag(errorResp.Error.message)
    }
}
