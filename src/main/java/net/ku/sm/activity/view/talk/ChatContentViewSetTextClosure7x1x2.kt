/*
 * Redraws one emoji as an image span in builder, dimmed while touched, then reassigns the text;
 * the bitmap comes from emojiMap, falling back to putAndGetEmojiMap with a Sticker.
 */
package net.ku.sm.activity.view.talk

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.text.SpannableStringBuilder
import androidx.appcompat.widget.AppCompatTextView
import net.ku.sm.data.Sticker
import net.ku.sm.data.emojiMap
import net.ku.sm.data.putAndGetEmojiMap
import net.ku.sm.ui.span.setMxImageSpan

internal class ChatContentViewSetTextClosure7x1x2(
  private val match: MatchPosition,
  private val tv: AppCompatTextView,
  private val builder: SpannableStringBuilder,
  private val view: ChatContentView,
  private val endLength: Int,
  private val emojiLength: Int
) : (Boolean) -> Unit {
  override fun invoke(isTouchDown: Boolean) {
    val resPath = match.resPath
    // Any exception while loading or spanning is swallowed, and the text is still reassigned
    // below.
    runCatching {
      var bitmap: Bitmap? = emojiMap[match.emoji]
      if (bitmap == null) {
        bitmap = putAndGetEmojiMap(Sticker(resPath, match.emoji))
      }
      if (bitmap != null) {
        val res = view.context.resources
        val drawable = BitmapDrawable(res, bitmap)
        drawable.setBounds(0, 0, view.emojiImgSize, view.emojiImgSize)
        drawable.alpha = if (isTouchDown) 179 else 255 // 70%不透明度
        // Span covers the emojiLength characters ending at endLength, e.g. 10 and 3 give 7 to 10.
        builder.setMxImageSpan(
          drawable,
          endLength - emojiLength,
          endLength
        )
      }
    }
    tv.text = builder
  }
}
