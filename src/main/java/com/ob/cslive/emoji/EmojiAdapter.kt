/*
 * Each grid cell is a plain TextView that shows one emoji's unicode string. When the recycled view
 * is a TextView it is reused and only its text changes.
 */
package com.ob.cslive.emoji

import android.content.Context
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView

/**
 * Grid cells of the chat room's emoji panel, one emoji character each.
 */
class EmojiAdapter(private val context: Context, private val data: List<Emoji>) : BaseAdapter() {

    override fun getCount() = data.size

    override fun getItem(position: Int) = data[position]

    override fun getItemId(position: Int) = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        // A new cell gets 24sp centred text and 6dp of padding; at density 2.0 that padding is 12
        // px on each side.
        val cell = convertView as? TextView ?: TextView(context).apply {
            gravity = Gravity.CENTER
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 24f)
            val pad = (6 * resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        }
        cell.text = data[position].unicode
        return cell
    }
}
