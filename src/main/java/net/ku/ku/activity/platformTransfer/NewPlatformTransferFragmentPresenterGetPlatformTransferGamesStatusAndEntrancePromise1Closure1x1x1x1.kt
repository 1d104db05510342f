/*
 * Callback that passes the captured error response, which may be null, to the fragment's
 * getDataError, and does nothing without a fragment.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.data.api.response.ErrorResp

internal class NewPlatformTransferFragmentPresenterGetPlatformTransferGamesStatusAndEntrancePromise1Closure1x1x1x1(val presenter: NewPlatformTransferFragmentPresenter, val errorResp: ErrorResp?) : () -> Unit {override fun invoke() {presenter.fragment()?.getDataError(errorResp)} }
