/*
 * A no-argument closure that reports the captured throwable through KuHelper.onTaskFailure, tagged
 * ApiUpdateMemberIndexIDVerified, along with the presenter's fragment, which may be null.
 */
package net.ku.ku.activity.member.memberProfile

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class ContactInformationPresenterUpdateMemberIndexIDVerifiedClosure2x1(private val throwable: Throwable, private val presenter: ContactInformationPresenter) : () -> Unit {

    override fun invoke() {
        KuHelper.onTaskFailure(ApiFailure.ApiUpdateMemberIndexIDVerified, throwable, presenter.fragment())
    }
}
