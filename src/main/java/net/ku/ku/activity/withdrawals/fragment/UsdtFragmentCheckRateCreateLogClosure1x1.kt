/*
 * Handles the two buttons of UsdtFeeDialog for one withdrawal amount. Cancel clears the loading
 * and fee dialogs and reloads the fragment. Send closes the fee dialog, shows loading, and asks
 * the fragment's presenter to create a withdrawal log. The log is built from the selected wallet,
 * this amount, the fragment's rate and fee, and the Base64 of the password field.
 */
package net.ku.ku.activity.withdrawals.fragment

import android.util.Base64
import java.math.BigDecimal
import net.ku.ku.data.api.request.CreateMemberWithdrawalLogDigiPayReq
import net.ku.ku.dialog.UsdtFeeDialog
import net.ku.ku.util.KuDialogHelper

/**
 * The amount is fixed when this listener is created, while rate, fee and wallet are read from the
 * fragment only when send is pressed.
 */
class UsdtFragmentCheckRateCreateLogClosure1x1(
    private val fragment: UsdtFragment,
    private val withdrawalAmount: BigDecimal
) : UsdtFeeDialog.OnDialogListener {

    override fun onCancel() {
        KuDialogHelper.dismissLoadingDialog()
        fragment.feeDialog?.dismiss()
        fragment.reload()
    }

    override fun onSend() {
        fragment.feeDialog?.dismiss()
        KuDialogHelper.showLoadingDialog()

        // The request is sent only when a wallet is selected.
        fragment.walletListView.selectedWallet?.let { selectedWallet ->
            fragment.presenter.createMemberWithdrawalLogDigiPay(
                CreateMemberWithdrawalLogDigiPayReq(
                    selectedWallet.guid,
                    withdrawalAmount,
                    3,
                    true,
                    Base64.encodeToString(fragment.editWithdrawalPWD.text.toString().toByteArray(), Base64.NO_WRAP),
                    fragment.rate,
                    fragment.fee,
                    selectedWallet.cryptoCurrencyType,
                    selectedWallet.cryptoCurrencyProtocol,
                    selectedWallet.cryptoCurrencyAddress
                )
            )
        }
    }
}
