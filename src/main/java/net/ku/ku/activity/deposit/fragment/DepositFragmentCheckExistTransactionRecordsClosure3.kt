/*
 * Builds a message dialog for an existing deposit; when its listener fires, it clears the loading
 * dialog, packs the captured amount, QR data and response fields into a Bundle, and asks the
 * hosting MainActivityKt to open the QR page.
 */
package net.ku.ku.activity.deposit.fragment

import android.app.Activity
import android.os.Bundle
import android.os.SystemClock
import java.math.BigDecimal
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.data.api.response.CheckExistTransactionRecordsResp
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.util.KuDialogHelper

internal class DepositFragmentCheckExistTransactionRecordsClosure3(
    private val depositAmount: BigDecimal,
    private val qRCodeFilePath: String,
    private val totalTime: Int,
    private val resp: CheckExistTransactionRecordsResp,
    private val qrExpTime: String,
    private val depositType: Int,
    private val fragment: DepositFragment
) : Function1<Activity, SimpleMessageDialog> {
    override fun invoke(activity: Activity): SimpleMessageDialog {
        val dialog = SimpleMessageDialog(activity)
        dialog.setListener {
            KuDialogHelper.dismissLoadingDialog()
            val bundle = Bundle()
            bundle.putString("Amt", depositAmount.toString())
            bundle.putString("QrStr", qRCodeFilePath)
            bundle.putInt("QrTimeLimit", totalTime)
            // Read when the listener fires rather than when the dialog is built; this is the
            // monotonic clock, so wall-clock changes don't shift it.
            bundle.putLong("QrTimeLimitInput", SystemClock.elapsedRealtime())
            bundle.putBoolean("IsShowAccount", true)
            bundle.putInt("QRCodeImageMode", resp.qrCodeImageMode)
            bundle.putString("QrExpTime", qrExpTime)
            // Stored as text, so type 3 becomes "3", unlike the integer mode fields.
            bundle.putString("DepositType", depositType.toString())
            bundle.putInt("ShowBorderType", resp.showBorderType)
            (fragment.context as? MainActivityKt)?.also { it.goQrPage(bundle) }
        }
        return dialog
    }
}
