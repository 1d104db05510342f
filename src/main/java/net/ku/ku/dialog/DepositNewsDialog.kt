/*
 * Shows a centred, dimmed news popup 80% of the screen wide, with a plain-text title and an HTML
 * body whose links can be tapped. The constructor inflates the layout and gives the close area and
 * both buttons the same caller-supplied listener, so that listener has to tell the clicks apart by
 * view. setTitleAndContent fills in the text after construction.
 */
package net.ku.ku.dialog

import android.app.Dialog
import android.content.Context
import android.text.Html
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import net.ku.ku.R

class DepositNewsDialog(context: Context, clickListener: View.OnClickListener) : Dialog(context, R.style.defaultDialogStyle) {
    private val tvNewsDialogTitle: TextView
    private val tvNewsDialogContent: TextView
    private val llDialogClose: LinearLayout
    private val btnAlwaysHidden: Button
    private val btnOk: Button

    init {
        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Only the width is overridden; on a 1080-pixel-wide screen it becomes 864 pixels, while
        // the height stays MATCH_PARENT.
        params.width = (this.context.resources.displayMetrics.widthPixels * 0.8f).toInt()
        setContentView(View.inflate(context, R.layout.dialog_deposit_news, null), params)
        window?.let {
            it.setGravity(Gravity.CENTER)
            it.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            it.setDimAmount(0.5f)
        }

        tvNewsDialogTitle = findViewById(R.id.tvNewsDialogTitle)
        tvNewsDialogContent = findViewById(R.id.tvNewsDialogContent)
        llDialogClose = findViewById(R.id.llDialogClose)
        btnAlwaysHidden = findViewById(R.id.btnAlwaysHidden)
        btnOk = findViewById(R.id.btnOk)

        llDialogClose.setOnClickListener(clickListener)
        btnAlwaysHidden.setOnClickListener(clickListener)
        btnOk.setOnClickListener(clickListener)
    }

    /**
     * 設定取得的標題及內容
     */
    fun setTitleAndContent(title: String, content: String) {
        tvNewsDialogTitle.setText(title)

        // 在每個 <p> 後插入 <meta charset="utf-8"/> 再解析 HTML
        val newContent = content.replace("<p>", "<p><meta charset=\"utf-8\"/>", false)
        tvNewsDialogContent.setText(Html.fromHtml(newContent))
        // 超連結
        tvNewsDialogContent.movementMethod = LinkMovementMethod.getInstance()
    }
}
