/*
 * Clickable span for one trade row: a tap passes that trade and the tapped view to the adapter
 * listener's cancel handler.
 */
package net.ku.ku.activity.member.trade.adapter

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

import net.ku.ku.data.api.response.TradeRespKt

class TradeAdapterViewHolderGetCancelSpanClosure1x1 internal constructor(
    private val adapter: TradeAdapterKt,
    private val trade: TradeRespKt.TradeDataList
) : ClickableSpan() {

    override fun onClick(widget: View) {
        adapter.onItemClickListener.onItemCancelClick(trade, widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        // Keeps the link color but drops the default underline.
        ds.color = ds.linkColor
        ds.isUnderlineText = false
    }
}
