/*
 * Callback that reports a data error with no error response to the fragment.
 */
package net.ku.ku.activity.platformTransfer

internal class NewPlatformTransferFragmentPresenterGetMemberPlatformTransferSwitchClosure2x1(val presenter: NewPlatformTransferFragmentPresenter) : () -> Unit {override fun invoke() { presenter.fragment()?.getDataError(null) } }
