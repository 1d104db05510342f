/*
 * A clickable span for one link. Tapping it collapses the TextView's selection to the start and
 * passes the click to the paired listener, and drawing colours the link text blue.
 */
package com.ob.cslive

import android.text.Selection
import android.text.Spannable
import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.core.content.ContextCompat

class ChatRoomAdapterMakeLinksClickableSpanClosure(
    private val link: Pair<String, View.OnClickListener>,
    private val adapter: ChatRoomAdapter
) : ClickableSpan() {
    override fun onClick(view: View) {
        val textView = view as TextView
        val text = textView.text
        // This cast requires the clicked view to be a TextView whose text is Spannable.
        Selection.setSelection(text as Spannable, 0)
        textView.invalidate()
        link.second.onClick(view)
    }

    override fun updateDrawState(ds: TextPaint) {
        super.updateDrawState(ds)
        ds.color = ContextCompat.getColor(adapter.mContext!!, R.color.cs_txt_blue)
    }
}
