/*
 * Callback that asks the presenter's fragment, when present, to run its getData.
 */
package net.ku.ku.activity.memberRegister

internal class MemberRegisterFragmentPresenterGetDataClosure1x1(private val presenter: MemberRegisterFragmentPresenter) : () -> Unit {

    override fun invoke() {
        presenter.fragment()?.getData()
    }
}
