/*
 * Sets the whole text view's color to the mention touch color.
 */
package net.ku.sm.activity.view.talk

import androidx.appcompat.widget.AppCompatTextView

internal class ChatContentViewSetTextClosure9x2(
  private val tv: AppCompatTextView,
  private val atTouchColor: Int,
) : () -> Unit {
  override fun invoke() {
    tv.setTextColor(atTouchColor)
  }
}
