/*
 * Makes a clickable text span for a personal message that, when tapped, has the adapter's listener
 * open a TradeFragment built with the Finish query type.
 */
package net.ku.ku.activity.announcement.personalMessage

import android.text.style.ClickableSpan
import android.view.View
import net.ku.ku.activity.member.trade.fragment.TradeFragment
import net.ku.ku.activity.member.trade.fragment.TradeQueryType

class PersonalMessageAdapterViewHolderSetHtmlContentClosure1x1(private val adapter: PersonalMessageAdapter,
                      private val messageID:String) : ClickableSpan() {
    override fun onClick(view: View) {
        // Each span holds its own messageID from construction and passes it with the fragment
        // change.
        adapter.listener.changeFragment(TradeFragment.newInstance(TradeQueryType.Finish.value),"KU_INDEX_RECORD",false,messageID)
    }
}
