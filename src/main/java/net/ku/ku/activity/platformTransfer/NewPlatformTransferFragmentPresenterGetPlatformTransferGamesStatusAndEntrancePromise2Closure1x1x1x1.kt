/*
 * Does the same as the Promise1 error callback: it passes errorResp, which may be null, to
 * getDataError when fragment() returns a fragment.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.data.api.response.ErrorResp

internal class NewPlatformTransferFragmentPresenterGetPlatformTransferGamesStatusAndEntrancePromise2Closure1x1x1x1(val presenter: NewPlatformTransferFragmentPresenter, val errorResp: ErrorResp?) : () -> Unit {override fun invoke() {presenter.fragment()?.getDataError(errorResp)} }
