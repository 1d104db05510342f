/*
 * Shows a schedule list in a RecyclerView, either show entries (ScheduleBeautyData) or sport
 * entries (Ss), chosen by currentType. Callers load a full list through updateBeautyDataList or
 * updateSportDataList, which store a copy, switch the mode and filter it into the list the rows
 * bind to. Later filter changes reuse the stored full list. Each refresh redraws the whole data
 * set and tells the listener whether any row remains, and tapping a row with a non-zero live id
 * calls goIntroduction. Binding stripes rows, tints them while touched, and loads images with
 * Glide, dropping a sport preview that arrives after its holder has moved to a row with a
 * different image.
 */
package net.ku.sm.activity.view.schedule

import android.graphics.drawable.Drawable
import android.text.Spannable
import android.text.SpannableString
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.ImageViewTarget

import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.service.req.FirstSchMode
import net.ku.sm.service.resp.GetSchResp.Ss
import net.ku.sm.ui.MxImageView
import net.ku.sm.ui.span.TextBackgroundSpan
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.util.glide.ImgHostUrl
import net.ku.sm.value.LiveLang
import net.ku.sm.value.Sport

class ScheduleAdapter(private val listener: OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Full show list from the last update; beautyDataList holds the filtered subset that rows bind
     * to.
     */
    private val beautyAllDataList = mutableListOf<ScheduleBeautyData>()
    private val beautyDataList = mutableListOf<ScheduleBeautyData>()
    /**
     * Full sport list from the last update; sportDataList holds the filtered subset that rows bind
     * to.
     */
    private val sportAllDataList = mutableListOf<Ss>()
    private val sportDataList = mutableListOf<Ss>()
    // 11: 秀場, 12: 體育
    private var currentType = FirstSchMode.Beauty
    /**
     * Kept between calls so that updateSportType called without the flag reuses the last setting.
     */
    private var showBeauty = false

    /**
     * The elements are copied into the adapter's own list, so later changes to the caller's list
     * are not seen.
     */
    fun updateBeautyDataList(data: MutableList<ScheduleBeautyData>, type: Int) {
        beautyAllDataList.clear()
        beautyAllDataList.addAll(data)
        currentType = FirstSchMode.Beauty
        // type is a LiveLang type value; filtering, redraw and the size callback happen in
        // updateBeautyType.
        updateBeautyType(type)
    }

    fun updateSportDataList(data: MutableList<Ss>, type: Int) {
        sportAllDataList.clear()
        sportAllDataList.addAll(data)
        currentType = FirstSchMode.Sport
        updateSportType(type)
    }

    fun updateBeautyType(type: Int) {
        beautyDataList.clear()
        // LiveLang.All keeps every entry unfiltered.
        if (LiveLang.All.type == type) {
            beautyDataList.addAll(beautyAllDataList)
        } else {
            beautyDataList.addAll(beautyAllDataList.filter {
                // Entries with liveLang CN are compared as TW, so a TW filter keeps both CN and TW
                // entries, while a CN filter keeps none of the CN entries.
                type == if (it.liveLang == LiveLang.CN.type) LiveLang.TW.type else it.liveLang
            })
        }
        notifyDataSetChanged()
        // Reports true when at least one row survives the filter, false for an empty result.
        listener.checkScheduleSize(beautyDataList.size > 0)
    }

    /**
     * The default argument reads the current field, so omitting showBeauty keeps the previous
     * choice.
     */
    fun updateSportType(type: Int, showBeauty: Boolean = this.showBeauty) {
        this.showBeauty = showBeauty
        sportDataList.clear()
        // With showBeauty set, only entries with a non-zero liveId pass; with it cleared, all do.
        // pt must also equal type unless type is Sport.All. Example: showBeauty true, Sport.All,
        // liveIds 0 and 5 leave only the entry with 5.
        sportDataList.addAll(sportAllDataList.filter {
            (!showBeauty || showBeauty && (it.liveId != 0)) &&
                    (Sport.All.type == type || type == it.pt)
        })
        notifyDataSetChanged()
        listener.checkScheduleSize(sportDataList.size > 0)
    }

    /**
     * Only stores the mode and the flag and calls no notify method, so the rows change on the next
     * refresh.
     */
    fun clearAllAndChangeType(type: Int, showBeauty: Boolean) {
        currentType = type
        this.showBeauty = showBeauty
    }

    /**
     * Every row shares the current list type (Beauty or Sport), so onCreateViewHolder picks the
     * layout for the whole list, and switching type swaps all holders.
     */
    override fun getItemViewType(position: Int): Int {
        return currentType
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any viewType other than Beauty gets a sport holder.
        return if (viewType == FirstSchMode.Beauty) {
            BeautyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sm_itemview_schedule_beauty, parent, false))
        } else {
            SportViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.sm_itemview_schedule_sport, parent, false))
        }
    }

    /**
     * Any type other than Beauty or Sport shows an empty list.
     */
    override fun getItemCount(): Int {
        return when (currentType) {
            FirstSchMode.Beauty -> beautyDataList.size
            FirstSchMode.Sport -> sportDataList.size
            else -> 0
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Stripe colour by position: 0 gives f6f6f6, 1 gives white, 2 gives f6f6f6 again.
        val lineColor = if (position % 2 == 0) R.color.sm_color_f6f6f6 else R.color.sm_color_white

        when (holder) {
            is BeautyViewHolder -> {
                val data = beautyDataList[position]
                with(holder.itemView) {
                    // 顏色
                    setBackgroundColor(ContextCompat.getColor(context, lineColor))
                    // 監聽
                    setCustomClickListener(ClickType(object : OnCustomClickListener {
                        override fun mainEvent(view: View) {
                            // A liveId of 0 means there is nothing to open, so the tap is ignored.
                            if (0 != data.liveId) {
                                listener.goIntroduction(data.liveId)
                            }
                        }
                    }))
                    // The two lambdas switch between a touch tint and the row's stripe colour; the
                    // second reuses lineColor so the alternating pattern comes back.
                    touchChangeSetting({
                        setBackgroundColor(ContextCompat.getColor(context, R.color.sm_color_fffafa))
                    }, {
                        setBackgroundColor(ContextCompat.getColor(context, lineColor))
                    })
                }
                // 日期
                holder.tvDate.text = data.date
                // 預覽圖
                Glide.with(holder.ivPreview).load(ImgHostUrl(data.preview.replace("\\", "/"))).into(holder.ivPreview)
                // 秀場名稱
                with(holder.tvName) {
                    // A private entry (isPrivate == 1) gets an "18+" tag with a red background
                    // appended directly after the name, e.g. "Show" becomes "Show18+".
                    val builder = SpannableStringBuilder(data.liveName)
                    if (data.isPrivate == 1) {
                        val private: Spannable = SpannableString("18+")
                        // The span covers the whole tag; exclusive-exclusive keeps text added at
                        // either edge outside the background.
                        private.setSpan(
                            TextBackgroundSpan(ContextCompat.getColor(SmApp.appContext, R.color.sm_color_ff0000)),
                            0,
                            private.length,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        builder.append(private)
                    }
                    text = builder
                }
                holder.tvMeas.text = data.meas
                // 語言
                with(holder.ivCountry) {
                    LiveLang.getEnum(data.liveLang).also {
                        if (it == null) {
                            // An unknown language code clears the image so a recycled row does not
                            // keep the previous flag.
                            setImageResource(0)
                        } else {
                            Glide.with(this).load(it.icon).into(this)
                        }
                    }
                }
            }

            is SportViewHolder -> {
                val data = sportDataList[position]
                with(holder.itemView) {
                    // 顏色
                    setBackgroundColor(ContextCompat.getColor(context, lineColor))
                    // 監聽
                    setCustomClickListener(ClickType(object : OnCustomClickListener {
                        override fun mainEvent(view: View) {
                            if (0 != data.liveId) {
                                listener.goIntroduction(data.liveId)
                            }
                        }
                    }))
                    touchChangeSetting({
                        setBackgroundColor(ContextCompat.getColor(context, R.color.sm_color_f1f9ff))
                    }, {
                        setBackgroundColor(ContextCompat.getColor(context, lineColor))
                    })
                }
                // 日期
                holder.tvDate.text = data.date
                // 種類
                Sport.getEnum(data.pt).also {
                    if (it != null) {
                        holder.tvType.setText(it.sport)
                    }
                }
                // 主隊
                holder.tvTeamA.text = data.schT?.getTa().orEmpty()
                // 客隊
                holder.tvTeamB.text = data.schT?.getTb().orEmpty()
                // 預覽圖
                with(holder.ivPreview) {
                    // 0 is the value of View.VISIBLE; the preview stays hidden until a drawable is
                    // set below.
                    val handlerVisibility = 0
                    // Hiding first keeps a recycled holder from showing the previous row's picture
                    // while the new one loads.
                    visibility = View.INVISIBLE
                    val url = data.preview
                    if (url == null) {
                        // With no url the image is cleared and the view stays INVISIBLE.
                        setImageResource(0)
                    } else {
                        // A custom target is used instead of into(view) so the loaded drawable can
                        // be checked against the holder's current position before it is shown.
                        Glide.with(this).load(ImgHostUrl(url)).into(object : ImageViewTarget<Drawable>(this) {
                            override fun setResource(resource: Drawable?) {
                                // 項目已被重用時，只在網址不符時略過
                                if (holder.adapterPosition != position) {
                                    if (url != sportDataList.getOrNull(holder.adapterPosition)?.preview) {
                                        SmApp.logger.warn("check position warn\n" +
                                                    "position: $position, url: ${url}\n" +
                                                    "adapterPosition: ${holder.adapterPosition}, url: ${sportDataList.getOrNull(holder.adapterPosition)}\n" +
                                                    "layoutPosition: ${holder.layoutPosition}, url: ${sportDataList.getOrNull(holder.layoutPosition)}"
                                        )
                                        return
                                    }
                                }
                                // The drawable is set first and the view is then made visible.
                                setDrawable(resource)
                                visibility = handlerVisibility
                            }
                        })
                    }
                }
                // 國旗
                with(holder.imgLiveLang) {
                    // A null liveLang, an unknown code or a missing icon all fall through to GONE;
                    // otherwise the icon loads and the view is shown.
                    data.liveLang?.let { LiveLang.getEnum(it) }?.icon?.also {
                        Glide.with(this).load(it).into(this)
                        visibility = View.VISIBLE
                    } ?: run {
                        visibility = View.GONE
                    }
                }
            }
        }
    }

    /**
     * The view lookups run once per holder and are reused on every bind.
     */
    class BeautyViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvDate: TextView = item.findViewById(R.id.sm_tv_date)
        val ivPreview: MxImageView = item.findViewById(R.id.sm_iv_preview)
        val tvName: TextView = item.findViewById(R.id.sm_tv_name)
        val tvMeas: TextView = item.findViewById(R.id.sm_tv_meas)
        val ivCountry: AppCompatImageView = item.findViewById(R.id.sm_iv_country)
    }

    class SportViewHolder(item: View) : RecyclerView.ViewHolder(item) {
        val tvDate: TextView = item.findViewById(R.id.sm_tv_date)
        val tvType: TextView = item.findViewById(R.id.sm_tv_type)
        val tvTeamA: TextView = item.findViewById(R.id.sm_tv_team_a)
        val tvTeamB: TextView = item.findViewById(R.id.sm_tv_team_b)
        val ivPreview: MxImageView = item.findViewById(R.id.sm_iv_preview)
        val imgLiveLang: AppCompatImageView = item.findViewById(R.id.sm_img_live_lang)
    }

    /**
     * This adapter calls goIntroduction only with a non-zero liveId, and it calls
     * checkScheduleSize after each filter refresh.
     */
    interface OnItemClickListener {
        fun goIntroduction(liveId: Int)

        fun checkScheduleSize(hasSchedule: Boolean)
    }
}
