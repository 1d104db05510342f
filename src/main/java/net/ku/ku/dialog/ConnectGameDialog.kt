/*
 * Shows a dialog with a title, a message, a confirm button and a close icon, which the init block
 * binds once the layout is set. Setters change the texts. Each click setter wraps the given
 * listener so that the dialog dismisses before the listener runs.
 */
package net.ku.ku.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import net.ku.ku.R

class ConnectGameDialog(context: Context) : Dialog(context, R.style.customDialogStyle)  {


    var title: TextView? = null
    var content: TextView? = null

    var btnConfirm: Button? = null

    var btnClose: AppCompatImageView? = null

    override fun setTitle(msg: Int) {
        title?.setText(msg)
    }
    fun setMessage(msg: Int) {
        content?.setText(msg)
    }

    fun setConfirm(msg: Int) {
        btnConfirm?.setText(msg)
    }
    /**
     * Until this is called, the confirm button has no click handler, so tapping it neither
     * dismisses the dialog nor notifies anyone.
     */
    fun setOnConfirmBtnClickListener(onConfirmClickListener: View.OnClickListener) {
        btnConfirm?.run {
            setOnClickListener { v ->
                dismiss()
                onConfirmClickListener.onClick(v)
            }
        }
    }

    fun setOnCloseBtnClickListener(onCloseClickListener: View.OnClickListener) {
        btnClose?.run {
            setOnClickListener { v ->
                dismiss()
                onCloseClickListener.onClick(v)
            }
        }
    }

    override fun setCanceledOnTouchOutside(cancel: Boolean) {
        super.setCanceledOnTouchOutside(cancel)
    }

    /**
     * Runs after the property initializers above, so the found views replace the null defaults.
     */
    init {
        setContentView(R.layout.dialog_nbb_connect_dialog)

        title = findViewById<TextView>(R.id.nbb_connect_dialog_title)
        content = findViewById<TextView>(R.id.nbb_connect_dialog_msg)
        btnConfirm = findViewById<Button>(R.id.nbb_connect_dialog_confirm)
        btnClose = findViewById<AppCompatImageView>(R.id.nbb_connect_btn_close)

    }
}
