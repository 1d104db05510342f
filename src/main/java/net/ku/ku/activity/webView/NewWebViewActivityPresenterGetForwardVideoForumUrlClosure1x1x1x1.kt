/*
 * Deferred callback that reports a failed video forum URL request by passing its status code and
 * error message to the activity's defaultError.
 */
package net.ku.ku.activity.webView

import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.value.StatusCode

internal class NewWebViewActivityPresenterGetForwardVideoForumUrlClosure1x1x1x1(
    private val presenter: NewWebViewActivityPresenter,
    private val statusCode: StatusCode,
    private val errorResp: ErrorResp
) : () -> Unit {

    override fun invoke() {
        val activity = presenter.activity()
        // Skipped when the presenter has no activity.
        activity?.defaultError(statusCode, errorResp.error.message)
    }
}
