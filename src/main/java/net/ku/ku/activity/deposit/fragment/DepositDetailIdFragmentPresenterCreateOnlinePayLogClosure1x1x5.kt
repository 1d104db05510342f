/*
 * Invoked as a plain function, it passes KuDialogHelper.showAndBlock a DialogMessage of the
 * fragment and resp's error message, and a factory whose failure dialog returns to the list
 * through its listener.
 */
package net.ku.ku.activity.deposit.fragment

import android.app.Activity
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper

internal class DepositDetailIdFragmentPresenterCreateOnlinePayLogClosure1x1x5 (private val presenter: DepositDetailIdFragmentPresenter, private val resp: ErrorResp) : () -> Unit {

    override fun invoke() {
        KuDialogHelper.showAndBlock(DialogMessage(presenter.fragment(), resp.error.message), { a: Activity ->
            SimpleMessageDialog(a, AppApplication.applicationContext.getString(R.string.deposit_online_fail), resp.error.message, false).apply {
                // The listener looks up fragment() only when it runs; a null fragment at that
                // moment skips the pop.
                setCanceledOnTouchOutside(false)
                setCancelable(false)
                // Closing the dialog pops back to the list
                setListener { presenter.fragment()?.popFragmentWithList() }
            }
        })
    }
}
