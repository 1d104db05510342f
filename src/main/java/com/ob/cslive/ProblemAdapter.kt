/*
 * Backs the hot-question grid with one item per HotQuestionTitle. Each item shows the title in an
 * auto-sized TextView and an image that Glide loads from imageUrl joined to the item's imagePath.
 * Item IDs are the positions.
 */
package com.ob.cslive

import android.content.Context
import android.util.Log
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.ob.cslive.model.HotQuestionTitle

class ProblemAdapter(context: Context, var imageUrl: String, var hotQuestionList: List<HotQuestionTitle>) : BaseAdapter() {

    /**
     * getView dereferences this with !!, so it must be non-null whenever the grid draws.
     */
    var context: Context? = context

    override fun getCount(): Int {
        return hotQuestionList.size
    }

    override fun getItem(position: Int): Any? {
        return hotQuestionList[position]
    }

    override fun getItemId(i: Int): Long {
        return i.toLong()
    }

    override fun getView(i: Int, view: View?, viewgroup: ViewGroup?): View {
        val hotQuestionTitle = hotQuestionList[i]
        val inflater = context!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val itemView = inflater.inflate(R.layout.cs_adapter_problem, null)

        val imageView = itemView.findViewById<View>(R.id.ivProblem) as ImageView

        val problemName = itemView.findViewById<View>(R.id.tvProblem) as TextView
        problemName.text = hotQuestionTitle.title

        TextViewCompat.setAutoSizeTextTypeWithDefaults(problemName, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM)
        // The title text shrinks uniformly from 14sp down to 12sp in 1sp steps to fit.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(problemName, 12, 14, 1, TypedValue.COMPLEX_UNIT_SP)

        // For example, imageUrl "base" and imagePath "q1.png" give "base/q1.png", and an empty
        // imageUrl gives "/q1.png".
        val imagePath = "$imageUrl/${hotQuestionTitle.imagePath}"
        Log.i("imagePath:", "imagePath:$imagePath")
        // DiskCacheStrategy.ALL stores both the original and the transformed image on disk.
        Glide.with(context!!).load(imagePath).diskCacheStrategy(DiskCacheStrategy.ALL).into(imageView)

        return itemView
    }

}
