/*
 * Shows a modal list of schedule entries, one date and time pair per row, or a no-schedule message
 * when there are none. The constructor computes the list's height cap, then inflates the content
 * with a rounded white background and wires up the close button and adapter. updateDataList
 * reparses each raw timestamp into a date part and a time part and refreshes the adapter. It then
 * sizes the RecyclerView to its rows, up to the cap, once a posted task runs.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.app.Dialog
import android.content.Context
import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.get
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import kotlin.math.min
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.getLocale

class BeautyIntroScheduleDialog(context: Context) : Dialog(context, R.style.sm_defaultDialogStyle) {
    private val imgClose: AppCompatImageView by lazy { findViewById(R.id.sm_img_close) }
    private val rvSchedule: RecyclerView by lazy { findViewById(R.id.sm_rv_schedule) }
    private val tvNoSchedule: TextView by lazy { findViewById(R.id.sm_tv_no_schedule) }

    private val dataList: MutableList<BeautyIntroSchedule> = mutableListOf()
    private val scheduleAdapter: ScheduleAdapter = ScheduleAdapter()
    /**
     * 85% of the screen height minus a 45dp header. A 2000 px screen at system density 3 gives
     * 1700 - 135 = 1565.
     */
    private val listMaxHeight: Int
    init {
        val dialogHeight = 0.85f * context.resources.displayMetrics.heightPixels
        val headerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45f, Resources.getSystem().displayMetrics)
        listMaxHeight = (dialogHeight - headerHeight.toInt()).toInt()
    }

    /**
     * The lazy views call findViewById, so none of them may be touched before setContentView
     * below.
     */
    init {
        val contentView = View.inflate(context, R.layout.sm_dialog_beauty_intro_schedule, null)

        window?.apply {
            addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            setDimAmount(0.5f)
        }
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        val layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // The width comes from a dimension resource and replaces MATCH_PARENT; the height wraps
        // the content.
        layoutParams.width = context.resources.getDimensionPixelSize(R.dimen.sm_beauty_intro_schedule_dialog_width)
        val drawableBg = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.sm_color_white))
            cornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                13f,
                Resources.getSystem().displayMetrics
            )
        }
        contentView.background = drawableBg
        setContentView(contentView, layoutParams)

        imgClose.addTouchAlphaEffect()
        imgClose.setOnClickListener {
            dismiss()
        }

        rvSchedule.apply {
            layoutManager = LinearLayoutManager(context)
            setHasFixedSize(true)
            adapter = scheduleAdapter
        }
    }

    private inner class ScheduleAdapter : RecyclerView.Adapter<ScheduleAdapter.ViewHolder>() {
        inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            val tvTitle: TextView = itemView.findViewById(R.id.sm_tv_title)
            val tvContent: TextView = itemView.findViewById(R.id.sm_tv_content)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val view = LayoutInflater.from(context).inflate(R.layout.sm_item_dialog_beauty_intro_schedule, parent, false)
            return ViewHolder(view)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val bis = dataList[position]
            holder.tvTitle.text = bis.date
            holder.tvContent.text = bis.time
        }
        override fun getItemCount(): Int { return dataList.size }
    }
    private data class BeautyIntroSchedule(val date: String, val time: String)
    /**
     * Each input must match yyyy/MM/dd HH:mm:ss. It is reformatted with the localized pattern
     * resource and split on '-', so that pattern must put a '-' between the date and the time;
     * only the first two pieces are used. A string that fails to parse becomes '-', which splits
     * into two empty pieces and gives a blank row.
     */
    fun updateDataList(dataList: List<String>) {
        this.dataList.clear()
        val locale = SmApp.appContext.getLocale()
        val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", locale)
        val sdf2 = SimpleDateFormat(SmApp.appContext.getString(R.string.sm_beauty_intro_schedule_date_pattern_s), locale)
        for (s in dataList) {
            val bis = runCatching {
                // Formatting the empty-string fallback throws, and runCatching turns that into an
                // empty result as well.
                sdf2.format(sdf.parse(s) ?: "")
            }.getOrElse { "" }.ifEmpty { "-" }.split("-")
            this.dataList.add(BeautyIntroSchedule(bis[0], bis[1]))
        }
        scheduleAdapter.notifyDataSetChanged()
        /**
         * Visibility follows the input list, not the parsed rows.
         */
        if (dataList.isNotEmpty()) {
            rvSchedule.visibility = View.VISIBLE
            tvNoSchedule.visibility = View.GONE
        } else {
            rvSchedule.visibility = View.GONE
            tvNoSchedule.visibility = View.VISIBLE
        }
        resetListMaxHeight()
    }
    override fun show() {
        super.show()
        // Every show starts at the first row.
        rvSchedule.scrollToPosition(0)
    }
    /**
     * Posted so that the first row has been laid out, and every row is assumed to be as tall as
     * the first. With 120 px rows and 20 entries, 2400 is capped to listMaxHeight. A zero result
     * becomes 1, and any failure, such as having no child at index 0, leaves the height unchanged.
     */
    private fun resetListMaxHeight() {
        rvSchedule.post {
            runCatching {
                val rowsHeight = min(rvSchedule.getChildViewHolder(rvSchedule[0]).itemView.height * scheduleAdapter.itemCount, listMaxHeight)
                val listHeight = if (rowsHeight > 0) rowsHeight else 1
                rvSchedule.layoutParams.height = listHeight
                rvSchedule.requestLayout()
            }
        }
    }
}
