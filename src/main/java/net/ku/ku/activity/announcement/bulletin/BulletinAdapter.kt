/*
 * Shows bulletin items in a RecyclerView, using one position, recyclerViewTool.prePosition, to
 * mark the row that is bound with its content panel shown. updateList replaces the data and clears
 * that position. onBindViewHolder fills each row through ViewHolder.bind and shows or hides
 * llListContent by comparing the row's position with prePosition. Tapping a row's title goes
 * through expandControl to RecyclerViewTool.expandSingleContent, whose tool is built with a
 * BulletinExpandListener that opens rows via ViewHolder.expandView or collapses llListContent.
 * Links inside a bulletin's HTML content are passed to the OnItemClickListener as a fragment
 * switch carrying the item's newsID.
 */
package net.ku.ku.activity.announcement.bulletin

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Locale

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.sub.fragment.NewsWebFragmentKt
import net.ku.ku.data.api.response.BulletinResp
import net.ku.ku.data.bean.Banner
import net.ku.ku.util.AppCompatTextViewExtensions
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.customTextOfHtml
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.setNewsPageLink
import net.ku.ku.util.MxExpandable
import net.ku.ku.util.RecyclerViewTool

/**
 * listener receives the fragment switch requested when a link in a bulletin's content is tapped.
 */
class BulletinAdapter(private val listener: OnItemClickListener) :
    RecyclerView.Adapter<BulletinAdapter.ViewHolder>() {


    /**
     * Replaced as a whole by updateList and never edited in place; it is empty until the first
     * update, so getItemCount returns 0.
     */
    private var mainList: List<BulletinResp.BulletinDataList> = ArrayList<BulletinResp.BulletinDataList>()
    private var context: Context? = null
    /**
     * Holds the expanded-row position (prePosition) and a RecyclerView reference, which it only
     * receives in onAttachedToRecyclerView.
     */
    private var recyclerViewTool: RecyclerViewTool = RecyclerViewTool(BulletinExpandListener())

    fun updateList(mainList: List<BulletinResp.BulletinDataList>) {
        this.mainList = mainList
        // Clears the expanded row so a new list starts with every content panel collapsed;
        // otherwise a stale index could open an unrelated item in the new data.
        recyclerViewTool.prePosition = RecyclerView.NO_POSITION
        // Rebinds every row, which applies the cleared prePosition in onBindViewHolder.
        notifyDataSetChanged()
    }

    fun expandControl(position: Int, holder: RecyclerView.ViewHolder) {
        // Skips expansion while the list is empty.
        if (mainList.isNotEmpty()) {
            recyclerViewTool.expandSingleContent(position, holder)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // recyclerViewTool.recyclerView stays unset until the adapter is attached here.
        context = recyclerView.context
        recyclerViewTool.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layoutInflater = LayoutInflater.from(parent.context)
        val view =
            layoutInflater.inflate(
                R.layout.itemview_member_bulletin, parent,
                false,
            )
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(position, mainList[position])
        // Holders are recycled, so each bind must set the panel state explicitly; only the row at
        // prePosition shows llListContent, e.g. prePosition 2 opens row 2 and hides the panel on
        // every other row.
        if (position == recyclerViewTool.prePosition) {
            holder.llListContent.visibility = View.VISIBLE
        } else {
            holder.llListContent.visibility = View.GONE
        }

        // Only the last row shows the trailing Space; with 5 items that is position 4.
        if (position == itemCount-1) {
            holder.spaceLastItem.visibility = View.VISIBLE
        } else {
            holder.spaceLastItem.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return mainList.size
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val llListTitle: LinearLayout = itemView.findViewById(R.id.llListTitle)

        val llListContent: LinearLayout = itemView.findViewById(R.id.llListContent)

        val tvListTitle: TextView = itemView.findViewById(R.id.tvListTitle)

        val tvListFoot: TextView = itemView.findViewById(R.id.tvListFoot)
        private val imgType: ImageView = itemView.findViewById(R.id.imgType)
        private val tvListContent: AppCompatTextView = itemView.findViewById(R.id.tvListContent)

        private val tvPreView: AppCompatTextView = itemView.findViewById(R.id.tvPreView)

        /**
         * Parses startTime in the yyyy-MM-dd'T'HH:mm:ss pattern; tarSdf then writes day-month and
         * time without the year. Both formats use Locale.CHINA.
         */
        private val oriSdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA)

        val spaceLastItem: Space = itemView.findViewById(R.id.spaceLastItem)

        private val tarSdf: SimpleDateFormat = SimpleDateFormat("dd-MM HH:mm", Locale.CHINA)

        fun bind(position: Int, item: BulletinResp.BulletinDataList) {



            // Cleared first so a recycled holder does not keep the previous item's content before
            // setHtmlContent sets new text.
            tvListContent.text = ""
            tvListTitle.text = item.newsTitle
            tvListFoot.visibility = View.GONE
            tvPreView.visibility = View.VISIBLE
            tvPreView.setTextColor(
                ContextCompat.getColor(
                    AppApplication.applicationContext,
                    R.color.colorBlack
                )
            )
            // Shows the reformatted startTime with a fixed WITA suffix; if parsing fails, the raw
            // string is shown instead.
            tvPreView.text = "${changeDateFormat(item.startTime)} WITA"

            //處理內容顯示
            setHtmlContent(item.newsContent, item.newsID)

            setLabel(item.newsCategory)

            // The lambda captures the position from this bind, and it stays in use until the row
            // is bound again.
            llListTitle.setOnClickListener {
                expandControl(position, this)
            }
        }

        private fun setLabel(newsCategory: Int) {
            // Categories 3, 6, 7, 8, 9 and 10 each pick an icon; any other value leaves imgType's
            // current image unchanged.
            when (newsCategory) {
                3 -> {
                    imgType.setImageResource(R.drawable.svg_ic_icon_set)
                }
                6 -> {
                    imgType.setImageResource(R.drawable.svg_ic_icon_megaphone)
                }
                7 -> {
                    imgType.setImageResource(R.drawable.svg_ic_icon_important)
                }
                8 -> {
                    imgType.setImageResource(R.drawable.svg_ic_icon_money)
                }
                9 -> {
                    imgType.setImageResource(R.drawable.svg_ic_icon_poker)
                }
                10 -> {
                    imgType.setImageResource(R.drawable.svg_ic_icon_bank)
                }
                else -> {

                }
            }

        }

        /**
         * parse reads from the start of the string and ignores trailing characters, so text after
         * the seconds does not stop it. On ParseException the error is logged and the input string
         * is returned unchanged.
         */
        private fun changeDateFormat(oriDateStr: String): String {
            var result: String = oriDateStr
            try {
                val oriDate = oriSdf.parse(oriDateStr)
                result = tarSdf.format(oriDate)
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            return result
        }

        private fun setHtmlContent(newsContent: String, newsID: String) {
            val lLayoutTxtLeftPadding =
                AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.personal_message_content_margin_lr)
            val lLayoutRightPadding =
                AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.personal_message_content_margin_lr)
            // Width available for the laid-out HTML is 87% of the screen width minus both
            // paddings. For example, a 1080 px screen with 40 px padding gives 1080*0.87 - 80 =
            // 859.6, which toInt truncates to 859.
            var tvContentWidth: Float =
                AppApplication.applicationContext.resources.displayMetrics.widthPixels * 0.87F - (lLayoutTxtLeftPadding + lLayoutRightPadding)

            // The lambda post-processes the converted text, attaching link handling that opens a
            // news page for a Banner; this item's newsID is passed along with it.
            tvListContent.customTextOfHtml(
                newsContent,
                tvContentWidth.toInt()
            ) { charSeq ->
                charSeq.setNewsPageLink(object :
                    AppCompatTextViewExtensions.OnLinkClickListener {
                    override fun goNewsPage(banner: Banner) {
                        listener.changeFragment(
                            NewsWebFragmentKt.getInstance(banner),
                            "KU_INDEX_GIFT",
                            newsID
                        )
                    }
                })
            }
            // Without LinkMovementMethod the link spans would render but not respond to taps.
            tvListContent.setMovementMethod(LinkMovementMethod.getInstance())
        }

        /**
         * Called from BulletinExpandListener.recycleExpandView to open llListContent through
         * MxExpandable.
         */
        fun expandView() {
            MxExpandable.expand(llListContent)
        }
    }

    interface OnItemClickListener {
        fun changeFragment(fragment: Fragment, tag: String, newsID: String)
    }

}
