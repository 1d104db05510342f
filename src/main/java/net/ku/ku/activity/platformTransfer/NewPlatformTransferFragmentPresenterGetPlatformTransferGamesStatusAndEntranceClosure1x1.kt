/*
 * Callback that passes the captured status code to the fragment's
 * getPlatformTransferGamesStatusAndEntrance, if there is a fragment.
 */
package net.ku.ku.activity.platformTransfer

internal class NewPlatformTransferFragmentPresenterGetPlatformTransferGamesStatusAndEntranceClosure1x1(val presenter: NewPlatformTransferFragmentPresenter, val status: Int) : () -> Unit {override fun invoke() {presenter.fragment()?.getPlatformTransferGamesStatusAndEntrance(status)} }
