/*
 * When run, asks the presenter to fetch the balance again through getBalance.
 */
package net.ku.ku.module.sm

class SMTransferDialogPresenterTransferGameAllPointToMainClosure1x1x1(
    private val presenter: SMTransferDialog.Presenter
) : () -> Unit by { presenter.getBalance() }
