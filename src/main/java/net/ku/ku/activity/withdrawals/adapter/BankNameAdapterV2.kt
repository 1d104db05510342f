/*
 * Shows a list of bank names in a RecyclerView, narrows it with a text filter and reports the
 * tapped entry to the listener. updateData fills two lists: filterList keeps the full set as the
 * filter's source, and itemList holds the rows now shown. The filter searches filterList and
 * writes its matches into itemList. It then tells the listener whether to show the no-data tip and
 * redraws the list.
 */
package net.ku.ku.activity.withdrawals.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import net.ku.ku.R
import net.ku.ku.data.api.response.BankCodeInfoListResp

class BankNameAdapterV2(private val listener: OnItemClickListener) :
    RecyclerView.Adapter<BankNameAdapterV2.ViewHolder>(),
    View.OnClickListener,
    Filterable
{
    // Holds the position of the last tapped row, or -1 before any tap.
    private var selectedPos = -1
    private val itemList = CopyOnWriteArrayList<BankCodeInfoListResp>()
    // Is changed only by updateData, so every filter pass starts from the full set rather than
    // from an earlier result.
    private val filterList = CopyOnWriteArrayList<BankCodeInfoListResp>()
    private var myFilter : MyFilter? = null

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvName: TextView = itemView.findViewById(R.id.tvName)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view: View = LayoutInflater.from(parent.context)
            .inflate(R.layout.itemview_bank_name_v2, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: BankCodeInfoListResp = itemList[position]
        holder.tvName.text = item.bankCodeName
        // Saves the bound position on the row view so the shared click handler can find which row
        // was tapped.
        holder.itemView.setTag(R.id.viewHolder_position, position)
        holder.itemView.setOnClickListener(this)
    }

    override fun getItemCount(): Int {
        return itemList.size
    }

    override fun onClick(v: View) {
        var preSelectedPos : Int = selectedPos
        selectedPos = v.getTag(R.id.viewHolder_position) as Int
        if (selectedPos >= 0 && itemList.size > selectedPos) {
            val item : BankCodeInfoListResp = itemList[selectedPos] ?: return

            // Redraws the row that was selected before and the one just tapped.
            notifyItemChanged(preSelectedPos)
            notifyItemChanged(selectedPos)

            listener?.onItemClick(item)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(item: BankCodeInfoListResp)
        fun showTipOfNoData(isShow: Boolean)
    }

    fun updateData(data: List<BankCodeInfoListResp>) {
        itemList.clear()
        filterList.clear()

        itemList.addAll(data)
        filterList.addAll(data)
        notifyDataSetChanged()
    }

    override fun getFilter(): Filter {
        if (myFilter == null) {
            myFilter = MyFilter()
        }
        return myFilter!!
    }

    /**
     * 过滤器
     */
    inner class MyFilter : Filter() {
        override fun performFiltering(filterContent: CharSequence): FilterResults {
            val filteredList = CopyOnWriteArrayList<BankCodeInfoListResp>()
            // A query of only spaces or control characters has length 0 here, so the else branch
            // shows the full list.
            val filterStringLength = filterContent.toString().trim { it <= ' ' }.length
            if (filterStringLength > 0) {
                for (i in 0..filterList.size - 1) {
                    val itemName: String = filterList[i].bankCodeName.lowercase(Locale.getDefault())

                    // Each name is lowercased, but the query is compared exactly as typed and
                    // untrimmed. For example, "ban" matches the name "Bank A" because that name
                    // becomes "bank a", while "Ban" matches nothing.
                    if (itemName.contains(filterContent.toString(), ignoreCase = false)) {
                        filteredList.add(filterList[i])
                    }
                }

            } else {
                filteredList.addAll(filterList)
            }

            val results = FilterResults()
            results.count = filteredList.size
            results.values = filteredList
            return results
        }

        override fun publishResults(charSequence: CharSequence, filterResults: FilterResults) {
            itemList.clear()
            val filterListResult : List<*> = (filterResults.values as? List<*>) ?: return

            @Suppress("UNCHECKED_CAST")
            itemList.addAll(filterListResult as List<BankCodeInfoListResp>)

            // An empty result asks the listener to show the no-data tip, and a non-empty result
            // hides it.
            if (itemList.size > 0) {
                listener.showTipOfNoData(false)
            } else {
                listener.showTipOfNoData(true)
            }

            notifyDataSetChanged()
        }
    }
}
