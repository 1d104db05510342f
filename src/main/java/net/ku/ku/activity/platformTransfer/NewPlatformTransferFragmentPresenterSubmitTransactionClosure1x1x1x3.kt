/*
 * Callback that resolves the fast_trans_dialog_maintain string through the application context and
 * shows it as an error message on the fragment.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.AppApplication
import net.ku.ku.R

internal class NewPlatformTransferFragmentPresenterSubmitTransactionClosure1x1x1x3(private val presenter: NewPlatformTransferFragmentPresenter) : () -> Unit {
    override fun invoke() {
        // 確保 View 是存活狀態
        presenter.fragment()?.showErrorMessage(
            AppApplication.applicationContext.getString(R.string.fast_trans_dialog_maintain))
    }
}
