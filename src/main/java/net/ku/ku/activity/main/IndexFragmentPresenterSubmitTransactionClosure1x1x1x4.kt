/*
 * Shows the message from the held error response's error field through
 * showDialogAndCloseRlFastTrans, skipped when no fragment exists.
 */
package net.ku.ku.activity.main

import net.ku.ku.data.api.response.ErrorResp

internal class IndexFragmentPresenterSubmitTransactionClosure1x1x1x4(
    private val presenter: IndexFragmentPresenter,
    private val resp: ErrorResp
) : Function0<Unit> {

    override fun invoke() {
        presenter.fragment()?.showDialogAndCloseRlFastTrans(resp.error.message)
    }
}
