package net.ku.ku.module.sm

import net.ku.ku.util.fastTransfer.FastTransferDialogView

/**
 * 轉帳按鈕啟用/禁用
 * @suppress
 */
class SMTransferDialogInitFastTransViewClosure2x3 internal constructor(private val view: FastTransferDialogView) : FastTransferDialogView.OnEnableChangeListener {

    /**
     * The enabled flag is copied straight into ignoreFocusToShow.
     */
    override fun enableChange(enable: Boolean) {
        view.ignoreFocusToShow = enable
    }
}
