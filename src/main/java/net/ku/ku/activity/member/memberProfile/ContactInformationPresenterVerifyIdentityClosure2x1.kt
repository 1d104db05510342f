/*
 * A no-argument closure that sends the captured throwable to KuHelper.onTaskFailure, tagged
 * ApiVerifyIdentity, with the presenter's fragment, which may be null.
 */
package net.ku.ku.activity.member.memberProfile

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class ContactInformationPresenterVerifyIdentityClosure2x1(private val throwable: Throwable, private val presenter: ContactInformationPresenter) : () -> Unit {
    override fun invoke() {
        KuHelper.onTaskFailure(ApiFailure.ApiVerifyIdentity, throwable, presenter.fragment())
    }
}
