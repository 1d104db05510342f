/*
 * Callback that tells the fragment, if there is one, that the balance for gameType at index
 * failed.
 */
package net.ku.ku.activity.platformTransfer

internal class NewPlatformTransferFragmentPresenterGetBalanceClosure1x1x1x1(val presenter: NewPlatformTransferFragmentPresenter, val gameType: String, val index: Int) : () -> Unit {override fun invoke() {presenter.fragment()?.updateBalanceError(gameType, index)} }
