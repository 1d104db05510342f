/*
 * Re-enables the fragment's rows when invoked, and does nothing if fragment() returns null.
 */
package net.ku.ku.activity.forgetPassword

internal class ForgetPasswordFragmentPresenterGetVerifyModeClosure4x1(
        private val presenter: ForgetPasswordFragmentPresenter
) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.setRowsEnable(true)
    }

}
