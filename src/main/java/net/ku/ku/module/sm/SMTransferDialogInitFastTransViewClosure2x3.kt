package net.ku.ku.module.sm

import net.ku.ku.util.fastTransfer.FastTransferDialogView

/**
 * 轉帳按鈕啟用/禁用
 * @suppress
 */
class SMTransferDialogInitFastTransViewClosure2x3 internal constructor(private val view: FastTransferDialogView) : FastTransferDialogView.OnEnableChangeListener {

    /**
     * The enabled flag is passed straight to setIgnoreFocusToShow.
     */
    override fun enableChange(enable: Boolean) {
        view.setIgnoreFocusToShow(enable)
    }
}
