/*
 * Adapter for an autocomplete field that filters account names by case-insensitive substring and
 * uses its own row layout. The filter searches tempItems, a copy taken in init, and publishResults
 * refills the adapter with the matches. ArrayAdapter keeps the list given to its constructor, so
 * items changes too, and getView reads rows from it.
 */
package net.ku.ku.activity.complainBox.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.LinearLayout
import android.widget.TextView
import java.util.ArrayList
import java.util.Locale
import net.ku.ku.AppApplication
import net.ku.ku.R

class BeAccountAdapter (//context
    private val ctx: Context,
    resource: Int,
    //先不用理會
    textViewResourceId: Int,
    //呈現在autocompleteTextView中的單項
    private val items : List<String>
) :
    ArrayAdapter<String?>(ctx, resource, textViewResourceId, items) {
    /**
     * Zero keeps the row layout's own width; a positive value from setTvWidth replaces it in each
     * getView.
     */
    private var tvWidth:Int=0
    //創建僅供查詢item時使用的list
    private var tempItems: MutableList<String>

    //關鍵字查詢結果
    private var suggestions: MutableList<String>
    override fun getView(position: Int, convertView: View?, parent: ViewGroup
    ): View {
        var convertView = convertView
        if(convertView==null){
            convertView = (ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
                .inflate(R.layout.itemview_complain_autocomplete, parent, false)
        }

        if(tvWidth>0){
            val linearLayout = convertView!!.findViewById<LinearLayout>(R.id.llView)
            val params = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT)
            params.width = tvWidth
            linearLayout.layoutParams = params
        }

        val name = convertView!!.findViewById<TextView?>(R.id.tvName)
        // items is the list the adapter clears and refills, so position indexes the current
        // filtered rows.
        name?.text = items[position]

        return convertView
    }

    fun setTvWidth(tvWidth:Int){
        this.tvWidth = tvWidth
    }
    override fun getFilter(): Filter {
        return nameFilter
    }

    /**
     * 查詢內容時將呼叫此函式進行相關查詢處理
     */
    private val nameFilter: Filter = object : Filter() {
        //將查詢結果轉為字串
        override fun convertResultToString(resultValue: Any): CharSequence {
            return resultValue.toString()
        }
        //依關鍵字產生查詢結果
        override fun performFiltering(constraint: CharSequence?): Filter.FilterResults {
            val filterResults = FilterResults()
            if (constraint != null) {
                // suggestions is reused for each query, so it is cleared first; a null constraint
                // returns empty results with count 0.
                suggestions.clear()
                //從初始化的list中找出相符的值並放入suggestions中
                for (customer in tempItems) {
                    if (customer.lowercase(Locale.getDefault()).contains(
                            constraint.toString().lowercase(Locale.getDefault()))) {
                        suggestions.add(customer)
                    }
                }
                // With no match, the no-suggestion text becomes the single row, so count is at
                // least 1 for a non-null constraint. Example: items Abc and xyz with constraint B
                // give Abc; constraint q gives only the placeholder.
                if(suggestions.size==0){
                    suggestions.add(AppApplication.applicationContext.getString(R.string.complain_no_suggestion))
                }
                //將suggestions傳給查詢結果
                filterResults.values = suggestions
                filterResults.count = suggestions.size
            }
            return filterResults
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults?) {
            val c = results?.values as ArrayList<String>
            // Rows are replaced only when there is at least one result; otherwise the current rows
            // stay.
            if (results != null && results.count > 0) {
                //當查詢結果不為空時顯示對應item
                clear()
                for (customerObj in c) {
                    add(customerObj)
                    notifyDataSetChanged()
                }
            }
        }
    }

    init {
        // Copied because clear() in publishResults empties the shared items list, and later
        // queries still need every original name.
        tempItems = ArrayList(items)
        suggestions = ArrayList<String>()

    }
}
