/*
 * Factory closure that builds a SimpleMessageDialog for an Activity. The dialog cannot be
 * dismissed by an outside touch or by back, and its listener reloads the fragment.
 */
package net.ku.ku.activity.withdrawals

import android.app.Activity

import net.ku.ku.dialog.SimpleMessageDialog

internal class UsdtFragmentPresenterCreateMemberWithdrawalLogDigiPayClosure1x1x2(private val presenter: UsdtFragmentPresenter) :
    (Activity) -> SimpleMessageDialog {
    override fun invoke(it: Activity) = SimpleMessageDialog(it).apply {
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setListener { presenter.fragment()?.reload() }
    }
}
