/*
 * Reports a data error with a null ErrorResp to the fragment, if present.
 */
package net.ku.ku.activity.deposit

internal class DepositFragmentPresenterGetMemberInfoByDepositVerifyClosure2x1(private val presenter: DepositFragmentPresenter) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(null)
    }
}
