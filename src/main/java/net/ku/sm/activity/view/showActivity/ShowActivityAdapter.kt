/*
 * Shows a list of room items in a RecyclerView, keeping its own copy that updateDataList replaces
 * in full. Rows are reused, so onBindViewHolder first resets the touch overlay, mic background and
 * icon. It then shows the people count and the mic label only when liveName is non-empty, sets the
 * sport name, and picks a picture from liveId. ViewHolder.bind attaches click and touch feedback
 * using the listener held at bind time.
 */
package net.ku.sm.activity.view.showActivity

import android.content.res.Resources
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.view.isInvisible
import androidx.core.view.isVisible
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.util.getGradientDrawable
import net.ku.sm.util.getLocale
import net.ku.sm.util.getShadowDrawable
import net.ku.sm.util.getSportBeautyImg
import net.ku.sm.util.extensions.setDrawable
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.value.LiveLang
import net.ku.sm.value.SMLocale

class ShowActivityAdapter : RecyclerView.Adapter<ShowActivityAdapter.ViewHolder>() {

    /**
     * Receives the exact item bound to the row that was clicked.
     */
    interface OnItemClickListener {
        fun onItemClick(data: WsData.RoomDataItem)
    }

    /**
     * A private copy: later changes to the caller's list show up only after another updateDataList
     * call.
     */
    private val dataList = mutableListOf<WsData.RoomDataItem>()

    /**
     * Null until setOnItemClickListener is called; a null listener makes clicks do nothing.
     */
    private var listener: OnItemClickListener? = null

    /**
     * Replaces all items and redraws every row; an empty list empties the adapter.
     */
    fun updateDataList(dataList: List<WsData.RoomDataItem>) {
        this.dataList.clear()
        this.dataList.addAll(dataList)
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context)
                .inflate(R.layout.sm_itemview_show_activity, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val data = dataList[position]
        with(holder) {
            // Recycled holders keep the last row's state, so the overlay, mic background and icon
            // are reset before this item decides what to show.
            touchBg.isVisible = false
            vMicBackground.isInvisible = true
            ivIcon.setImageResource(R.drawable.sm_icon_bonus)
            // With a null or empty liveName, the count and mic views are hidden and the mic
            // background stays invisible from the reset, so it still takes up layout space.
            when {
                (data.liveName.isNullOrEmpty()) -> {
                    vPeopleBackground.isVisible = false
                    tvPeople.isVisible = false
                    tvMic.isVisible = false
                }

                else -> {
                    data.people?.let { people ->
                        val formattedPeople = when {
                            // Counts above 1000 are shown in thousands with one decimal, so 1234
                            // becomes "1.2K" ("1,2K" in the VN locale), while exactly 1000 shows
                            // as "1000".
                            people > 1000 -> "${String.format("%.1f", people / 1000f)}K".let {
                                // Vietnamese uses a comma as the decimal separator
                                if (SMLocale.getEnum(SmApp.appContext.getLocale()) == SMLocale.VN) {
                                    it.replace(".", ",")
                                } else it
                            }

                            else -> people.toString()
                        }
                        tvPeople.text = formattedPeople
                    }
                    // The people icon is drawn 14dp square, converted to pixels with the system
                    // display density.
                    tvPeople.setDrawable(
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, Resources.getSystem().displayMetrics).toInt(),
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, Resources.getSystem().displayMetrics).toInt(),
                        R.drawable.sm_icon_people,
                        0
                    )
                    tvPeople.compoundDrawablePadding =
                        TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics).toInt()
                    tvPeople.isVisible = true
                    vPeopleBackground.isVisible = true
                    with(tvMic) {
                        if (!data.liveName.isNullOrEmpty()) {
                            // The background holds the first color from 0 to 50% of the width and
                            // fades to transparent by 70%.
                            val startColors = intArrayOf(
                                ContextCompat.getColor(context, R.color.sm_color_b3ff594e),
                                ContextCompat.getColor(context, R.color.sm_color_b3ff594e),
                                ContextCompat.getColor(context, R.color.sm_color_transparent)
                            )
                            val startPositions = floatArrayOf(0.0f, 0.5f, 0.7f)
                            vMicBackground.background = getGradientDrawable(
                                startColors,
                                startPositions,
                                GradientDrawable.Orientation.LEFT_RIGHT
                            )
                            vMicBackground.isVisible = true
                            text = data.liveName
                            // Uses the icon for the room's language, or the mic icon when liveLang
                            // is null or LiveLang.getEnum finds no match.
                            val iconRes = data.liveLang?.let {
                                LiveLang.getEnum(it)?.icon
                            } ?: R.drawable.sm_icon_mic
                            val iconSize =
                                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14f, Resources.getSystem().displayMetrics).toInt()
                            val shadowRadius =
                                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3f, Resources.getSystem().displayMetrics)
                            val shadowDy =
                                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1f, Resources.getSystem().displayMetrics)
                            val shadowDrawable = getShadowDrawable(context,
                                iconRes,
                                iconSize,
                                iconSize,
                                ContextCompat.getColor(
                                    context,
                                    R.color.sm_color_80000000
                                ),
                                shadowRadius,
                                0f,
                                shadowDy
                            )
                            // The shadow widens the icon by its radius on both sides and shifts it down by dy
                            val drawableWidth = iconSize + 2 * shadowRadius
                            // For example, at density 2 the icon is 28px, the radius 6px and dy
                            // 2px, so the drawable is 40px wide and 42px tall.
                            setDrawable(
                                drawableWidth.toInt(),
                                (drawableWidth + shadowDy).toInt(),
                                shadowDrawable,
                                0
                            )
                            // The padding is reduced by the shadow radius so the gap next to the
                            // visible icon stays near 5dp; at density 2 that is 10 - 6 = 4px.
                            compoundDrawablePadding =
                                (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, Resources.getSystem().displayMetrics)
                                    .toInt().toFloat() - shadowRadius).toInt()
                            isVisible = true
                        }
                    }

                }
            }
            // Shows an empty name when schT is null.
            tvSportName.text = StringBuilder(data.schT?.getSchName().orEmpty())
            with(ivBeauty) {
                // A positive liveId picks index 0 to 19, e.g. 47 gives 7. A null or non-positive
                // id gives -1, because Kotlin's % keeps the sign. If no image comes back, the view
                // is hidden.
                getSportBeautyImg(((data.liveId?.takeIf { it > 0 } ?: -1) % 20))?.let { drawable ->
                    Glide.with(ivBeauty).load(drawable).into(ivBeauty)
                    isVisible = true
                } ?: kotlin.run {
                    isVisible = false
                }
            }
        }
        // Runs on every bind, so the click and touch handlers always refer to the item now at this
        // position.
        holder.bind(item = data, listener = listener)
    }

    override fun getItemCount(): Int {
        return dataList.count()
    }

    /**
     * Returns a snapshot copy; items that are equal collapse into one entry.
     */
    fun getOnlineSet(): Set<WsData.RoomDataItem> {
        return dataList.toSet()
    }

    fun setOnItemClickListener(listener: OnItemClickListener) {
        this.listener = listener
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val ivIcon: AppCompatImageView = itemView.findViewById(R.id.sm_iv_icon)
        val touchBg: View = itemView.findViewById(R.id.sm_touch_bg)
        val tvPeople: TextView = itemView.findViewById(R.id.sm_tv_people)
        val vPeopleBackground: View = itemView.findViewById(R.id.sm_v_people_background)
        val tvSportName: TextView = itemView.findViewById(R.id.sm_tv_name)
        val tvMic: TextView = itemView.findViewById(R.id.sm_tv_mic)
        val vMicBackground: View = itemView.findViewById(R.id.sm_v_mic_background)
        val ivBeauty: AppCompatImageView = itemView.findViewById(R.id.sm_iv_beauty)
        /**
         * The listener is captured here, so replacing it later does not reach rows that are
         * already bound. The first touch callback shows the overlay and the second hides it.
         */
        fun bind(item: WsData.RoomDataItem, listener: OnItemClickListener?) {
            itemView.setCustomClickListener(ClickType(object : OnCustomClickListener {
                override fun mainEvent(view: View) {
                    listener?.onItemClick(item)
                }
            }))
            itemView.touchChangeSetting({
                touchBg.isVisible = true
            }, {
                touchBg.isVisible = false
            })
        }
    }
}
