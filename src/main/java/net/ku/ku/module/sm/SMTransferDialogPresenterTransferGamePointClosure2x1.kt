/*
 * Handles a failed game-point transfer by closing the dialog first, then passing the captured
 * throwable to KuHelper tagged ApiTransferGamePoint.
 */
package net.ku.ku.module.sm

import net.ku.ku.util.KuHelper
import net.ku.ku.value.ApiFailure

/**
 * 轉帳失敗行為：
 * 1. 關閉 Dialog
 * 2. 處理失敗回應
 * @suppress
 */
internal class SMTransferDialogPresenterTransferGamePointClosure2x1(private val dialog: SMTransferDialog, private val throwable: Throwable) : () -> Unit {
    override fun invoke() {
        dialog.dismissBaseTransferDialog()
        KuHelper.onTaskFailure(ApiFailure.ApiTransferGamePoint, throwable)
    }
}
