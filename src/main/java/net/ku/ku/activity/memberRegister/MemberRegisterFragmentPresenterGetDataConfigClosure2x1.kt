/*
 * Error callback that tells the presenter's fragment, if fragment() returns one, to run
 * getDataError.
 */
package net.ku.ku.activity.memberRegister

internal class MemberRegisterFragmentPresenterGetDataConfigClosure2x1(private val presenter: MemberRegisterFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.getDataError()
    }
}
