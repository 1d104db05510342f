/*
 * A no-argument action that tells the presenter's fragment, when non-null, to show the
 * will-contact-you notice.
 */
package net.ku.ku.activity.withdrawals

/**
 * 通知頁面顯示客服將會聯繫的提示
 */
internal class AddWalletFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x2(private val presenter: AddWalletFragmentPresenter) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.willContactYou()
    }
}
