/*
 * Shows the member's crypto withdrawal wallets in a RecyclerView and picks each row's layout from
 * the item's states value: 1 is a normal selectable wallet, 2 is a disabled wallet, and 3 or any
 * other value is the add-wallet row. Binding builds the wallet text as a title followed by the
 * address, with the address range colored, and shows the protocol. Whether the delete icon appears
 * depends on the isWalletDeletable flag. Selection is stored on the items' own selected field, so
 * tapping a normal row rewrites that field across walletList and redraws everything before
 * notifying the listener. updateCardList and setWalletDeletable both change state that binding
 * reads and then trigger a full redraw.
 */
package net.ku.ku.activity.withdrawals.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.api.response.GetMemberWithdrawalCryptoInfoByAccountIDResp
import net.ku.ku.util.MxFullTypeTextView

/** 電子錢包 Adapter for RecyclerView */
class CryptoWalletAdapter(
    private var walletList: List<GetMemberWithdrawalCryptoInfoByAccountIDResp>,
    private val listener: OnItemClickListener)
    : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Read by imgDeleteVisibility each time a row binds, so it must change through
     * setWalletDeletable, which redraws rows already on screen.
     */
    private var isWalletDeletable = false //是否可刪除電子錢包
    private var context: Context? = null
    /**
     * Counts the wallets whose states is not 3, leaving out add-wallet rows; with states 1, 2, 3
     * it is 2. It is recomputed whenever the list is replaced.
     */
    private var realItemSize = 0

    fun setWalletDeletable(isDeletable: Boolean) {
        this.isWalletDeletable = isDeletable
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // Stays null until the adapter is attached to a RecyclerView.
        context = recyclerView.context
    }

    init {
        for(wallet in walletList) {
            if(wallet.states != 3)
                realItemSize++
        }
    }

    /**
     * The raw states value is the view type, so onCreateViewHolder and onBindViewHolder switch on
     * the same numbers.
     */
    override fun getItemViewType(position: Int): Int {
        return walletList[position].states
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            1 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.itemview_wallet_normal, parent, false)
                NormalViewHolder(view)
            }

            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.itemview_wallet_disabled, parent, false)
                DisabledViewHolder(view)
            }

            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.itemview_wallet_add, parent, false)
                EmptyViewHolder(view)
            }

            else -> {
                // Any states value outside 1–3 also gets the add-wallet layout.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.itemview_wallet_add, parent, false)
                EmptyViewHolder(view)
            }
        }
    }

    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = walletList[position]

        // For a view type other than 1–3, onCreateViewHolder still gives the add-wallet layout,
        // but no branch here binds it, so that row gets no click handler.
        return when (holder.itemViewType) {
            1 -> {
                (holder as NormalViewHolder).run {
                    bind(data, listener)
                    imgDeleter.visibility = View.GONE
                    // On normal rows the delete icon shows only while deletion is enabled.
                    imgDeleter.visibility = imgDeleteVisibility(1)

                    val title = AppApplication.applicationContext.getString(R.string.withdrawals_usdt_wallet_title)
                    // The colored range covers only the address part of the text set below. With a
                    // 6-character title and a 42-character address, it runs from 6 to 48.
                    tvWallet.setColor(
                        title.length,
                        title.length + data.fullCryptoCurrencyAddress.length,
                        ContextCompat.getColor(AppApplication.applicationContext, R.color.color_2782d7)
                    )
                    tvWallet.text = title + data.fullCryptoCurrencyAddress
                    tvWallet.visibility = View.VISIBLE

                    tvProtocol.text = data.displayProtocol

                    // Both branches set the background because holders are recycled. Without the
                    // else branch, a reused view would keep the selected look.
                    if(data.selected) {
                        llCreditCard.setBackgroundResource(R.drawable.item_credit_card_selected_background)
                    } else {
                        llCreditCard.setBackgroundResource(R.drawable.item_credit_card_background)
                    }
                }
            }

            2 -> {
                (holder as DisabledViewHolder).run {
                    bind(data, listener)
                    imgDeleter.visibility = View.GONE
                    // Type 2 makes imgDeleteVisibility return VISIBLE whatever the flag says, so
                    // disabled rows always show the delete icon.
                    imgDeleter.visibility = imgDeleteVisibility(2)

                    val title = AppApplication.applicationContext.getString(R.string.withdrawals_usdt_wallet_title)
                    tvWallet.setColor(
                        title.length,
                        title.length + data.fullCryptoCurrencyAddress.length,
                        ContextCompat.getColor(AppApplication.applicationContext, R.color.color_2782d7)
                    )
                    tvWallet.text = title + data.fullCryptoCurrencyAddress
                    tvWallet.visibility = View.VISIBLE

                    tvProtocol.text = data.displayProtocol
                }
            }

            3 -> {
                (holder as EmptyViewHolder).run {
                    // The add-wallet row passes its own list item to onItemClick, the same
                    // callback that normal rows use.
                    bind(data, listener)
                }
            }

            else -> {
            }
        }
    }

    /**
     * Returns VISIBLE when deletion is enabled or for disabled rows (type 2). Otherwise it returns
     * GONE.
     */
    private fun imgDeleteVisibility(type: Int): Int {
        return if(isWalletDeletable || type == 2) View.VISIBLE else View.GONE
    }

    @SuppressLint("NotifyDataSetChanged")
    fun updateCardList(list: List<GetMemberWithdrawalCryptoInfoByAccountIDResp>) {
        // Only the reference is swapped, so the selection is whatever selected flags the new items
        // already carry.
        walletList = list
        realItemSize = 0
        for(wallet in walletList) {
            if(wallet.states != 3) {
                realItemSize++
            }
        }
        notifyDataSetChanged()
    }

    /**
     * Add-wallet rows are included here, unlike in realItemSize.
     */
    override fun getItemCount(): Int {
        return walletList.size
    }

    inner class NormalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val llCreditCard: RelativeLayout = itemView.findViewById(R.id.llCreditCard)
        val tvWallet: MxFullTypeTextView = itemView.findViewById(R.id.tvWallet)
        val tvProtocol: TextView = itemView.findViewById(R.id.tvProtocol)
        val imgDeleter: AppCompatImageView = itemView.findViewById(R.id.imgDeleter)

        fun bind(item: GetMemberWithdrawalCryptoInfoByAccountIDResp, listener: OnItemClickListener) {
            // Keeps the selection single: it clears selected on every item in the current list and
            // marks only this one. The full redraw then reapplies each row's background in
            // onBindViewHolder. The listener runs last, so it sees the updated flags.
            itemView.setOnClickListener {
                walletList.forEach { it.selected = false } //全部取消選取
                item.selected = true //當前選取
                llCreditCard.setBackgroundResource(R.drawable.item_credit_card_selected_background)
                notifyDataSetChanged()
                listener.onItemClick(item)
            }

            imgDeleter.setOnClickListener {
                listener.onWalletDelete(item)
            }
        }
    }

    inner class DisabledViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvWallet: MxFullTypeTextView = itemView.findViewById(R.id.tvWallet)
        val tvProtocol: TextView = itemView.findViewById(R.id.tvProtocol)
        val imgDeleter: AppCompatImageView = itemView.findViewById(R.id.imgDeleter)

        fun bind(item: GetMemberWithdrawalCryptoInfoByAccountIDResp, listener: OnItemClickListener) {
            // Disabled rows cannot be selected; only the delete tap is wired.
            imgDeleter.setOnClickListener {
                listener.onWalletDelete(item)
            }
        }
    }

    inner class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(item: GetMemberWithdrawalCryptoInfoByAccountIDResp, listener: OnItemClickListener) {
            itemView.setOnClickListener {
                listener.onItemClick(item)
            }
        }
    }

    /**
     * Implemented by the owner of the adapter. Row taps and delete taps both report the bound list
     * item.
     */
    interface OnItemClickListener {
        fun onItemClick(item: GetMemberWithdrawalCryptoInfoByAccountIDResp)
        fun onWalletDelete(wallet: GetMemberWithdrawalCryptoInfoByAccountIDResp)
    }
}
