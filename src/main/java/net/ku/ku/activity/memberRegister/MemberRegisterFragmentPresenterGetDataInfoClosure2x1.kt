/*
 * Tells the presenter's fragment, if one is attached, that fetching data failed.
 */
package net.ku.ku.activity.memberRegister

internal class MemberRegisterFragmentPresenterGetDataInfoClosure2x1(private val presenter: MemberRegisterFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.getDataError()

    }
}
