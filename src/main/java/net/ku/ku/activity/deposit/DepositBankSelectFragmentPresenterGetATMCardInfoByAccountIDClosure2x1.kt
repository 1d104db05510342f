/*
 * Handles a failed ATM card info request. It closes the loading dialog, opens the ATM card dialog
 * for the requested bank code with no card data, then reports the failure.
 */
package net.ku.ku.activity.deposit

import net.ku.ku.data.api.request.GetATMCardInfoByAccountIDReq
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

internal class DepositBankSelectFragmentPresenterGetATMCardInfoByAccountIDClosure2x1(
    private val presenter: DepositBankSelectFragmentPresenterKt,
    private val req: GetATMCardInfoByAccountIDReq,
    private val throwable: Throwable,
) : () -> Unit {

    override fun invoke() {
        KuDialogHelper.dismissLoadingDialog()

        val fragment = presenter.fragment()
        // When no fragment is attached, the dialog is skipped, but the failure report below still
        // runs.
        fragment?.showATMCardDialog(req.bankCodeID, null)
        KuHelper.onTaskFailure(ApiFailure.ApiGetATMCardInfoByAccountID, throwable, fragment)
    }
}
