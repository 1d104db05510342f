/*
 * Callback that only re-enables the fragment's input rows, and does nothing once the fragment is
 * gone.
 */
package net.ku.ku.activity.forgetPassword

internal class ForgetPasswordIdFragmentPresenterGetVerifyModeClosure4x1(
    private val presenter: ForgetPasswordIdFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        presenter.fragment()?.setRowsEnable(true)
    }
}
