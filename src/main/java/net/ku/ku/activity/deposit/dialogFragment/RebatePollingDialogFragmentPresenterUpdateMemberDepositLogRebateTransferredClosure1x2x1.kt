/*
 * Hides the loading dialog, then tells the fragment, if still present, that payment is done.
 */
package net.ku.ku.activity.deposit.dialogFragment

import net.ku.ku.util.KuDialogHelper

/**
 * 取消 loading
 * 完成付款動作
 */
internal class RebatePollingDialogFragmentPresenterUpdateMemberDepositLogRebateTransferredClosure1x2x1( private val presenter: RebatePollingDialogFragmentPresenter): () -> Unit  {

    override fun invoke() {
        KuDialogHelper.dismissLoadingDialog()
        presenter.fragment()?.donePayment()
    }
}
