/*
 * Forwards a tapped mention to mListener's onAtClick unless it equals the current account's own
 * nickname written as [@nickname].
 */
package net.ku.sm.activity.view.talk

import net.ku.sm.data.SmCache

internal class ChatContentViewSetTextClosure8x1x1(
  private val match: MatchPosition,
  private val view: ChatContentView,
) : () -> Unit {
  override fun invoke() {
    val nickName = SmCache.accountInfo?.nickName
    if ("[@$nickName]" != match.at) {
      view.mListener?.onAtClick(match.at)
    }
  }
}
