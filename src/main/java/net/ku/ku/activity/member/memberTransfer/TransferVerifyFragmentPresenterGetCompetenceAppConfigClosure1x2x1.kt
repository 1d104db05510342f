/*
 * Forwards the isGetCaptcha flag captured at construction to the fragment's appConfigUpdated, when
 * fragment() is non-null.
 */
package net.ku.ku.activity.member.memberTransfer

internal class TransferVerifyFragmentPresenterGetCompetenceAppConfigClosure1x2x1(private val presenter: TransferVerifyFragmentPresenter, private val isGetCaptcha: Boolean) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.appConfigUpdated(isGetCaptcha)
    }
}
