/*
 * Recolors a mention span in builder with the touch color while pressed and the normal color
 * otherwise, then reassigns the text.
 */
package net.ku.sm.activity.view.talk

import android.text.SpannableStringBuilder
import androidx.appcompat.widget.AppCompatTextView
import net.ku.sm.ui.span.setAtForegroundSpan

internal class ChatContentViewSetTextClosure8x1x2(
  private val atTouchColor: Int,
  private val atTextColor: Int,
  private val builder: SpannableStringBuilder,
  private val view: ChatContentView,
  private val endLength: Int,
  private val atLength: Int,
  private val tv: AppCompatTextView
) : (Boolean) -> Unit {
  override fun invoke(isTouchDown: Boolean) {
    val color = if (isTouchDown) atTouchColor else atTextColor
    // Range is the atLength characters ending at endLength, e.g. 20 and 5 give 15 to 20.
    builder.setAtForegroundSpan(
      view.context,
      endLength - atLength,
      endLength,
      color
    )
    tv.text = builder
  }
}
