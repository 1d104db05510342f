/*
 * Callback that reports a data error with no error response, but only when the presenter has a
 * fragment.
 */
package net.ku.ku.activity.platformTransfer

internal class NewPlatformTransferFragmentPresenterGetPlatformTransferGamesStatusAndEntrancePromise1Closure2x1(val presenter: NewPlatformTransferFragmentPresenter) : () -> Unit {override fun invoke() {presenter.fragment()?.getDataError(null)} }
