/*
 * Clickable span that behaves exactly like the 6x1x1 status span: a tap passes the trade to the
 * adapter listener's message handler.
 */
package net.ku.ku.activity.member.trade.adapter

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import net.ku.ku.data.api.response.TradeRespKt

class TradeAdapterViewHolderGetStatusSpanClosure8x1x1 internal constructor(
    private val adapter: TradeAdapterKt,
    private val trade: TradeRespKt.TradeDataList
) : ClickableSpan() {

    override fun onClick(widget: View) {
        adapter.onItemClickListener.onItemMessageClick(trade)
    }

    override fun updateDrawState(ds: TextPaint) {
        // Link color is kept; the underline is turned off.
        ds.color = ds.linkColor
        ds.isUnderlineText = false
    }
}
