/*
 * Invoked as a plain function, it gives KuDialogHelper.showAndBlock a DialogMessage of the
 * fragment and resp's error message, with a factory that builds a failure dialog on the given
 * Activity and wires its listener to the trade record.
 */
package net.ku.ku.activity.deposit.fragment

import android.app.Activity
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper

internal class DepositDetailIdFragmentPresenterCreateOnlinePayLogClosure1x1x4 (private val presenter: DepositDetailIdFragmentPresenter, private val resp: ErrorResp) : () -> Unit {

    override fun invoke() {
        KuDialogHelper.showAndBlock(DialogMessage(presenter.fragment(), resp.error.message), { a: Activity ->
            SimpleMessageDialog(a, AppApplication.applicationContext.getString(R.string.deposit_online_fail), resp.error.message, false).apply {
                setCanceledOnTouchOutside(false)
                setCancelable(false)
                // Closing the dialog leads to the trade record
                setListener {
                    // The fragment is fetched again when the listener fires, so a fragment gone by
                    // then makes the listener do nothing.
                    presenter.fragment()?.goTradeRecord()
                }
            }
        })
    }
}
