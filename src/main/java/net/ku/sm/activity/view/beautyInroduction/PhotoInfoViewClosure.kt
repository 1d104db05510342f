package net.ku.sm.activity.view.beautyInroduction

import android.view.View
import android.text.SpannableStringBuilder
import androidx.appcompat.widget.AppCompatTextView
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.ui.span.setLineHeightSpan

/**
 * Fills the content text once it is laid out and shows the "more" label
 * when the text needs more lines than the collapsed view allows.
 */
class PhotoInfoViewClosure(
    private val doOnPreDraw: View,
    private val textView: AppCompatTextView,
    private val data: WsData.PhotoData,
    private val photoInfoView: PhotoInfoView
) :
    Runnable {
    override fun run() {
        textView.let {
            it.text = SpannableStringBuilder().apply {
                append(data.text)
                setLineHeightSpan(photoInfoView.tvContentLineHeight, 0, length)
            }
            // 判断 textview 的內容是否能顯示全文
            val layout = it.layout
            // The layout is null until the view has been measured, so the "more" label stays
            // hidden rather than being guessed.
            if (layout != null) {
                // For example, with collapseMaxLines 3, text that wraps to 4 lines shows the
                // label; exactly 3 does not.
                if (layout.lineCount > photoInfoView.collapseMaxLines) {
                    photoInfoView.tvContentMore.visibility = View.VISIBLE
                }
            }
            // Clears any touch listener on the text view once its content is filled.
            it.setOnTouchListener(null)
        }
    }
}
