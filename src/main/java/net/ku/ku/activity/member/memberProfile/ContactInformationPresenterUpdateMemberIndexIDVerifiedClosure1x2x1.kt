/*
 * A no-argument closure that calls verifyTransferAccountDialogClose and then
 * updateMemberIndexIDVerified on the fragment, each call skipped if fragment() returns null.
 */
package net.ku.ku.activity.member.memberProfile

internal class ContactInformationPresenterUpdateMemberIndexIDVerifiedClosure1x2x1(
        private val presenter: ContactInformationPresenter) : () -> Unit {
    override fun invoke() {

        presenter.fragment()?.verifyTransferAccountDialogClose()
        presenter.fragment()?.updateMemberIndexIDVerified()
    }
}
