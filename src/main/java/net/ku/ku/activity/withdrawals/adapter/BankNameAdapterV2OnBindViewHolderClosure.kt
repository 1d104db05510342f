package net.ku.ku.activity.withdrawals.adapter

import android.view.ViewTreeObserver
import net.ku.ku.data.api.response.BankCodeInfoListResp

/**
 * Shows the full text when it fits the name view's width, otherwise the shorter option text,
 * then detaches itself from the observer.
 */
class BankNameAdapterV2OnBindViewHolderClosure internal constructor(
    private val holder: BankNameAdapterV2.ViewHolder,
    private val text: String,
    private val item: BankCodeInfoListResp,
    private val optionText: String,
    private val observer: ViewTreeObserver
) : ViewTreeObserver.OnGlobalLayoutListener {
    /**
     * Runs after layout, when the view has its final width; earlier the width can be 0 and every
     * text would count as too wide.
     */
    override fun onGlobalLayout() {
        if (holder.tvName.paint.measureText(text).toInt() <= holder.tvName.width) {
            holder.tvName.text = item.bankCodeName
        } else {
            holder.tvName.text = optionText
        }
        // Removing the listener makes this a one-shot check; a dead observer would throw on
        // removal.
        if (observer.isAlive) {
            observer.removeOnGlobalLayoutListener(this)
        }
    }
}
