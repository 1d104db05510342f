/*
 * Finishes a protect-code save. With setPpsdOnly it pops the fragment only if
 * KuCache.setWithdrawalSecretCode(true) returns true; otherwise it moves on to the next page.
 */
package net.ku.ku.activity.setProtectPassword

import net.ku.ku.activity.main.KuCache

internal class SetProtectPasswordFragmentPresenterSetProtectCodeClosure1x2x1(
    private val setPpsdOnly: Boolean,
    private val presenter: SetProtectPasswordFragmentPresenter
) : () -> Unit {
    override fun invoke() {
        if (setPpsdOnly) {
            if (KuCache.getInstance().setWithdrawalSecretCode(true)) {
                presenter.fragment()?.popFragmentWithList()
            }
        } else {
            presenter.fragment()?.goNextPage()
        }
    }
}
