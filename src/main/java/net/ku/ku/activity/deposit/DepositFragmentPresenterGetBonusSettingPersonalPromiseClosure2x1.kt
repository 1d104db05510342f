/*
 * Reports a personal bonus setting failure that has no error body by calling getDataError(null).
 */
package net.ku.ku.activity.deposit

internal class DepositFragmentPresenterGetBonusSettingPersonalPromiseClosure2x1(private val presenter: DepositFragmentPresenter) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.getDataError(null)
    }
}
