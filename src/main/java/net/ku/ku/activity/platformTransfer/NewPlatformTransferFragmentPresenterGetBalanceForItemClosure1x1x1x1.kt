/*
 * Per-item failure callback: the fragment, if there is one, marks the balance for gameType at
 * index as failed.
 */
package net.ku.ku.activity.platformTransfer

internal class NewPlatformTransferFragmentPresenterGetBalanceForItemClosure1x1x1x1(val presenter: NewPlatformTransferFragmentPresenter, val gameType: String, val index: Int) : () -> Unit {override fun invoke() {presenter.fragment()?.updateBalanceError(gameType, index)} }
