/*
 * Shows a modal dialog with a title and a body, either parsed as HTML with tappable links or as
 * plain centered text. The constructor inflates the layout, dims the window behind it, then looks
 * up the views. Each setter does nothing if its view was not found. Both buttons dismiss the
 * dialog until updateConfirmButton replaces the confirm listener.
 */
package net.ku.ku.dialog

import android.app.Dialog
import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView
import net.ku.ku.R
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.toHtml

class NewsDialog(context: Context) : Dialog(context, R.style.defaultDialogStyle), View.OnClickListener {

    private var tvNewsDialogTitle: TextView? = null
    private var tvNewsDialogContent: TextView? = null
    private var btnConfirm: Button? = null

    init {
        setContentView(View.inflate(context, R.layout.dialog_news, null))
        // 背景暗化
        window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
        }
        // This must run after setContentView, because findViewById only searches the inflated
        // layout.
        init()
    }

    private fun init() {
        tvNewsDialogTitle = findViewById(R.id.tvNewsDialogTitle)
        tvNewsDialogContent = findViewById(R.id.tvNewsDialogContent)
        findViewById<View>(R.id.llDialogClose).setOnClickListener(this)
        btnConfirm = findViewById<Button>(R.id.btnConfirm)?.apply {
            setOnClickListener(this@NewsDialog)
        }
    }

   fun setTitleAndContent(title: String, content: String) {
        tvNewsDialogTitle?.text = title
       // A charset meta tag is inserted after each "<p>" before toHtml parses the text, and the
       // next line makes the resulting links tappable.
       tvNewsDialogContent?.text = content.replace("""<p>""", """<p><meta charset="utf-8"/>""").toHtml()
        tvNewsDialogContent?.movementMethod = LinkMovementMethod.getInstance()
    }

    /**
     * Takes a string resource id as the title, and leaves the content centered for any later
     * calls.
     */
    fun setTitleAndContentWithoutHTML(title: Int, content: String) {
        tvNewsDialogTitle?.apply {
            setText(title)
        }
        tvNewsDialogContent?.apply {
            text = content
            gravity = Gravity.CENTER
        }
    }

    fun updateConfirmButton(btnTitle: String, clickListener: View.OnClickListener) {
        btnConfirm?.apply {
            text = btnTitle
            // Replaces this dialog's listener, so tapping the button no longer dismisses unless
            // clickListener does.
            setOnClickListener(clickListener)
        }
    }

    override fun onClick(view: View) {
        when(view.id) {
            R.id.btnConfirm -> {
                dismiss()
            }
            R.id.llDialogClose -> {
                dismiss()
            }
        }
    }

}
