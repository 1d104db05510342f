/*
 * Makes a SimpleMessageDialog that cannot be cancelled by back press or outside touch. Its
 * listener reloads the UsdtFragment, and it serves as an (Activity) factory.
 */
package net.ku.ku.activity.withdrawals.fragment

import android.app.Activity
import net.ku.ku.dialog.SimpleMessageDialog

class UsdtFragmentCheckRateCreateLogClosure2x1(
    private val fragment: UsdtFragment
) : (Activity) -> SimpleMessageDialog {
    override fun invoke(activity: Activity): SimpleMessageDialog {
        val simpleMessageDialog = SimpleMessageDialog(activity)
        simpleMessageDialog.setCancelable(false)
        simpleMessageDialog.setCanceledOnTouchOutside(false)
        simpleMessageDialog.setListener { fragment.reload() }

        return simpleMessageDialog
    }
}
