/*
 * Invoked as a plain function, it hands KuHelper's showAndBlock a DialogMessage that pairs the
 * presenter's fragment with resp's error message, plus a factory that builds the failure dialog
 * for whichever Activity it is given.
 */
package net.ku.ku.activity.deposit.fragment

import android.app.Activity
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuDialogHelper

internal class DepositDetailIdFragmentPresenterCreateOnlinePayLogClosure1x1x2 (private val presenter: DepositDetailIdFragmentPresenter, private val resp: ErrorResp) : () -> Unit {

    override fun invoke() {
        KuDialogHelper.showAndBlock(DialogMessage(presenter.fragment(), resp.error.message), { a: Activity ->
            SimpleMessageDialog(a, AppApplication.applicationContext.getString(R.string.deposit_online_fail), resp.error.message, false).apply {
                setCanceledOnTouchOutside(false)
                setCancelable(false)
            }
        })
    }
}
