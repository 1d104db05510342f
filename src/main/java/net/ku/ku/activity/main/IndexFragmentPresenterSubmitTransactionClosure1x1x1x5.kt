/*
 * Dismisses the loading dialog and then shows the fast-transfer multi-login view; the dialog is
 * dismissed even when fragment() returns null.
 */
package net.ku.ku.activity.main

import net.ku.ku.util.KuDialogHelper

internal class IndexFragmentPresenterSubmitTransactionClosure1x1x1x5(
    private val presenter: IndexFragmentPresenter
) : Function0<Unit> {

    override fun invoke() {
        KuDialogHelper.dismissLoadingDialog()
        presenter.fragment()?.showFastTransferMultiLogin()
    }
}
