/*
 * Toggles the chat-name span color in builder between its touch-down and normal colors, then
 * reassigns the text so the view shows it.
 */
package net.ku.sm.activity.view.talk

import android.text.SpannableStringBuilder
import androidx.appcompat.widget.AppCompatTextView
import net.ku.sm.data.bean.Chat
import net.ku.sm.ui.span.setForegroundColorSpan

internal class ChatContentViewSetTextClosure6x1x1x2(
  private val chat: Chat,
  private val view: ChatContentView,
  private val isDarkMode: Boolean,
  private val builder: SpannableStringBuilder,
  private val start: Int?,
  private val chatName: String,
  private val tv: AppCompatTextView
) : (Boolean) -> Unit {
  override fun invoke(isTouchDown: Boolean) {
    val color = if (isTouchDown) chat.getTouchDowChatNameColor(
      view.context,
      isDarkMode
    ) else chat.getChatNameColor(view.context, isDarkMode)
    // Span runs over the name plus one character: start 3 with a name of length 4 gives 3 to 8.
    builder.setForegroundColorSpan(
      color,
      start!!,
      start!! + chatName.length + 1
    )
    tv.text = builder
  }
}
