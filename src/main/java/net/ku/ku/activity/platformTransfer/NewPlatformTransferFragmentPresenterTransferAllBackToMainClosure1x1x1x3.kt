/*
 * When invoked, shows the fixed maintenance string resource on the presenter's fragment.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.AppApplication
import net.ku.ku.R

/**
 * 全部返回時顯示維護中錯誤訊息。
 */
internal class NewPlatformTransferFragmentPresenterTransferAllBackToMainClosure1x1x1x3(
    private val presenter: NewPlatformTransferFragmentPresenter,
) : () -> Unit {
    override fun invoke() {
        // The string is resolved on each call through the application context, and nothing happens
        // when fragment() is null.
        presenter.fragment()?.showErrorMessage(AppApplication.applicationContext.getString(R.string.fast_trans_dialog_maintain))
    }
}
