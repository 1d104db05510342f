/*
 * Restores the whole text view's color to the normal mention text color.
 */
package net.ku.sm.activity.view.talk

import androidx.appcompat.widget.AppCompatTextView

internal class ChatContentViewSetTextClosure9x3(
  private val tv: AppCompatTextView,
  private val atTextColor: Int
) : () -> Unit {
  override fun invoke() {
    tv.setTextColor(atTextColor)
  }
}
