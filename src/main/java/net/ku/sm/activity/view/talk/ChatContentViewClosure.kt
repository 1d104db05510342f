/*
 * Orders MatchPosition values by ascending start; other types throw ClassCastException.
 */
package net.ku.sm.activity.view.talk

class ChatContentViewClosure<T> : Comparator<T> {
  override fun compare(o: T, o1: T): Int {
    return compareValues((o as MatchPosition).start, (o1 as MatchPosition).start)
  }
}
