/*
 * A no-argument closure that hands the captured throwable, the ApiGetMaskIdentity failure tag and
 * the presenter's current fragment, which may be null, to KuHelper.onTaskFailure.
 */
package net.ku.ku.activity.member.memberProfile

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class ContactInformationPresenterGetMaskIdentityClosure2x1(private val throwable: Throwable, private val presenter: ContactInformationPresenter) : () -> Unit {
    override fun invoke() {
        KuHelper.onTaskFailure(ApiFailure.ApiGetMaskIdentity, throwable, presenter.fragment())
    }
}
