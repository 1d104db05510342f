/*
 * Replacement for the spots-dialog library (not served): a non-cancellable progress dialog that
 * shows its message beside a spinning indicator.
 */
package dmax.dialog

import android.app.AlertDialog
import android.content.Context
import android.os.Bundle
import android.view.Gravity
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * Always builds a dialog that cannot be cancelled, while the library's Builder offers
 * setCancelable.
 */
class SpotsDialog private constructor(context: Context) : AlertDialog(context) {

    private var text: CharSequence? = null
    private var messageView: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        val pad = (16 * context.resources.displayMetrics.density).toInt()
        val layout = LinearLayout(context).apply {
            gravity = Gravity.CENTER_VERTICAL
            setPadding(pad, pad, pad, pad)
            // A platform spinner stands where the spots-dialog library animates a row of spots.
            addView(ProgressBar(context).apply { isIndeterminate = true })
        }
        messageView = TextView(context).apply {
            setPadding(pad, 0, 0, 0)
            text = this@SpotsDialog.text
        }
        layout.addView(messageView)
        setView(layout)
        super.onCreate(savedInstanceState)
    }

    override fun setMessage(message: CharSequence?) {
        text = message
        messageView?.text = message
    }

    class Builder {
        private var context: Context? = null

        fun setContext(context: Context) = apply { this.context = context }

        fun build(): AlertDialog = SpotsDialog(context!!).apply { setCancelable(false) }
    }
}
