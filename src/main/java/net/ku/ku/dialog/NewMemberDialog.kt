/*
 * Shows a new-member popup with a title, a tag text, a tinted icon and a list of news strings
 * drawn by NewMemberNewsAdapter. Its width is the smaller of a dimension resource and 88% of the
 * screen. Close dismisses and then calls showNotice, and the deposit text calls goDeposit and then
 * dismisses. Taps outside do nothing, and the setters and updateNewsData change the content after
 * construction.
 */
package net.ku.ku.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.util.adapter.NewMemberNewsAdapter
import kotlin.math.min

class NewMemberDialog(
    context: Context, data: Array<String>, listener: OnDialogListener
) :
    Dialog(context, R.style.darkBgDialogStyle) {

    private val imgClose: ImageView
    private val tvTitle: TextView
    private val rlNews: RecyclerView
    private val imgIcon: ImageView
    private val tvGoDeposit: TextView
    private val tvTag: TextView
    private val imgTag: ImageView
    private val newsAdapter: NewMemberNewsAdapter

    init {
        val params =
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // windowWidth is a getter declared below but evaluated here; it reads context, which the
        // Dialog superclass has already set.
        val width = windowWidth
        params.width = width
        val dialogV = View.inflate(context, R.layout.dialog_new_member, null)
        setContentView(dialogV, params)
        imgClose = dialogV.findViewById(R.id.imgClose)
        tvTitle = dialogV.findViewById(R.id.tvTitle)
        rlNews = dialogV.findViewById(R.id.rlNews)
        imgIcon = dialogV.findViewById(R.id.imgIcon)
        tvGoDeposit = dialogV.findViewById(R.id.tvGoDeposit)
        tvTag = dialogV.findViewById(R.id.tvTag)
        imgTag = dialogV.findViewById(R.id.imgTag)
        imgClose.setOnClickListener {
            dismiss()
            listener.showNotice()
        }
        tvGoDeposit.setOnClickListener {
            listener.goDeposit()
            dismiss()
        }
        newsAdapter = NewMemberNewsAdapter(context, data)
        // A fixed size tells RecyclerView that changes to its content do not change its own
        // bounds.
        rlNews.setHasFixedSize(true)
        rlNews.layoutManager = LinearLayoutManager(context)
        rlNews.adapter = newsAdapter
        setCanceledOnTouchOutside(false) // 點外面不拿掉
    }

    /**
     * 取最大寬度與螢幕寬度 88% 兩者中較小者
     */
    private val windowWidth: Int
        get() {
            // A 1080 px screen gives 950.4 px; with a 900 px maximum the result is 900, and with
            // 1000 px it is 950.
            val maxWidth = AppApplication.applicationContext
                .resources
                .getDimensionPixelSize(R.dimen.new_member_gift_layout_max_width)
            val currWidth = context.resources.displayMetrics.widthPixels * 0.88f
            return min(maxWidth.toFloat(), currWidth).toInt()
        }

    /**
     * Tints imgIcon rather than imgTag.
     */
    fun setTagColor(color: Int) {
        imgIcon.setColorFilter(color)
    }

    fun setTagText(tag: String) {
        tvTag.text = tag
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    /**
     * Replaces the list contents through the adapter created in init.
     */
    fun updateNewsData(data: Array<String>) {
        newsAdapter.updateView(data)
    }

    interface OnDialogListener {
        fun goDeposit()
        fun showNotice()
    }
}
