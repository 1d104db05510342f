/*
 * Signals a data error without an ErrorResp to the fragment, when present.
 */
package net.ku.ku.activity.deposit

internal class DepositFragmentPresenterGetMemberGlobalDepositSettingBonusClosure2x1(private val presenter: DepositFragmentPresenter) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(null)
    }
}
