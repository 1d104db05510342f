/*
 * Does the same as the Closure1x1 class: it passes status to
 * getPlatformTransferGamesStatusAndEntrance when there is a fragment.
 */
package net.ku.ku.activity.platformTransfer

internal class NewPlatformTransferFragmentPresenterGetPlatformTransferGamesStatusAndEntranceClosure2x1(val presenter: NewPlatformTransferFragmentPresenter, val status: Int) : () -> Unit {override fun invoke() { presenter.fragment()?.getPlatformTransferGamesStatusAndEntrance(status) } }
