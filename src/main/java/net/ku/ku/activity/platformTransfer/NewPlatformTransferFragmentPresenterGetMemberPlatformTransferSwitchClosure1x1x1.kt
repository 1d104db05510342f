/*
 * Callback that passes the error response, which may be null, to the fragment's getDataError.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.data.api.response.ErrorResp

internal class NewPlatformTransferFragmentPresenterGetMemberPlatformTransferSwitchClosure1x1x1(val presenter: NewPlatformTransferFragmentPresenter, val it: ErrorResp?) : () -> Unit {override fun invoke() { presenter.fragment()?.getDataError(it) } }
