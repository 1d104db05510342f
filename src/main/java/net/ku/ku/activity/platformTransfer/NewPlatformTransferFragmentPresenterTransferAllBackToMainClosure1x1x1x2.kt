/*
 * When invoked, shows a fixed string-resource message on the presenter's fragment.
 */
package net.ku.ku.activity.platformTransfer

import net.ku.ku.AppApplication
import net.ku.ku.R

/**
 * 全部返回時顯示 NowLoading 錯誤訊息。
 */
internal class NewPlatformTransferFragmentPresenterTransferAllBackToMainClosure1x1x1x2(
    private val presenter: NewPlatformTransferFragmentPresenter,
) : () -> Unit {
    override fun invoke() {
        // The text is resolved at invoke time through the application context, and the call is
        // skipped when fragment() is null.
        presenter.fragment()?.showErrorMessage(AppApplication.applicationContext.getString(R.string.fast_trans_dialog_now_loading))
    }
}
