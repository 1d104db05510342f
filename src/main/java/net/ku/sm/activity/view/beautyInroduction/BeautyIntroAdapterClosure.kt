/*
 * Runs once, just before the main card's intro text is drawn, so the text's layout can be
 * inspected to set the intro toggle; the holder must be a MainHolder. While expanded the text has
 * no line limit, so the first branch fails, and the toggle stays visible unless the text fits
 * within the configured limit, which collapses the view back. A change in the toggle's visibility
 * changes the card's height, so a placeholder in the last row re-measures.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import net.ku.sm.R

class BeautyIntroAdapterClosure(
    private val preDrawView: View,
    private val holder: RecyclerView.ViewHolder,
    private val textView: TextView,
    private val adapter: BeautyIntroAdapter
) : Runnable {

    override fun run() {
        val preTvIntroMoreVisibility = (holder as BeautyIntroAdapter.MainHolder).tvIntroMore.visibility
        // Show the "more" toggle only while the intro text is cut off at its max lines
        textView.layout?.let { textLayout ->
            if (textLayout.lineCount >= textView.maxLines && textLayout.getEllipsisCount(textView.maxLines - 1) > 0) {
                holder.tvIntroMore.visibility = View.VISIBLE
            } else {
                val introMaxLines = textView.context.resources.getInteger(R.integer.sm_beauty_intro_intro_max_lines)
                if (textLayout.lineCount <= introMaxLines) {
                    holder.resetIntroView()
                }
                if (introMaxLines == textView.maxLines) {
                    holder.tvIntroMore.visibility = View.GONE
                }
            }
        }

        if (holder.tvIntroMore.visibility != preTvIntroMoreVisibility) {
            val lastHolder = adapter.rv?.findViewHolderForLayoutPosition(adapter.itemCount - 1)
            if (lastHolder is BeautyIntroAdapter.NoDataHolder) {
                lastHolder.updateItemHeight()
            }
        }
    }
}
