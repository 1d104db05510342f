/*
 * A no-argument action that asks the presenter's fragment, when it is non-null, to disable its
 * customer service.
 */
package net.ku.ku.activity.withdrawals

/**
 * 通知頁面停用客服功能的action
 */
internal class AddWalletFragmentPresenterCheckDisposableServiceCallBackReturnCaptchaCodeClosure1x2x1(private val presenter: AddWalletFragmentPresenter) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.disableCustomService()
    }
}
