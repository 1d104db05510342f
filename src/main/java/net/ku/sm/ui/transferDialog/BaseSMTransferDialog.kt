/*
 * Base for transfer dialogs: subclasses build the Dialog in initDialog, then show or dismiss it
 * and report outcomes through the listener.
 */
package net.ku.sm.ui.transferDialog

import android.app.Activity
import android.app.Dialog

abstract class BaseSMTransferDialog {

    lateinit var dialog: Dialog
        protected set

    lateinit var l: OnBaseSMTransferListener
        protected set

    fun setListener(listener: OnBaseSMTransferListener) {
        this.l = listener
    }

    abstract fun initDialog(activity: Activity)

    abstract fun showBaseTransferDialog()

    abstract fun dismissBaseTransferDialog()

}
