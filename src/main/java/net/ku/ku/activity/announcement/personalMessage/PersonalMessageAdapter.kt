/*
 * Shows personal messages and complaints as collapsible RecyclerView rows, each with a title, a
 * date, an HTML body and an optional reply. Rows always bind collapsed; a title tap goes through
 * RecyclerViewTool, which calls back into ViewHolder.expand or collapse via
 * PersonalMessageAdapterRecyclerViewToolClosure. Selection, read and expand state live on the
 * PersonalMessageDetail objects themselves and are changed in place, so the caller's list sees
 * every change. updateList, selectAll and a checkbox tap all end by calling listener.onItemCheck,
 * while marking a row read on expand reports it through onItemClick. onAttachedToRecyclerView must
 * run before expandControl, because it is what gives recyclerViewTool its RecyclerView.
 */
package net.ku.ku.activity.announcement.personalMessage

import android.content.Context
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.data.bean.MessageStatus
import net.ku.ku.data.bean.PersonalMessageDetail
import net.ku.ku.util.AppCompatTextViewExtensions
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.customTextOfHtml
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.textOfHtml
import net.ku.ku.util.MxExpandable
import net.ku.ku.util.RecyclerViewTool
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale

/**
 * Marker text that switches a body to the transaction-record label; setHtmlContent tests for the
 * same literal, and the label closure cuts exactly this many characters (20) out of the text.
 */
const val RecordTag = "#TransactionRecords#"
/**
 * Length of the collapse animation that PersonalMessageAdapterRecyclerViewToolClosure passes to
 * MxExpandable.collapse2.
 */
const val AnnouncementAnimDuration = 200L

/**
 * When hasTargetNum is true, the unread dot is hidden for every plain message, whatever its read
 * state; complaints ignore this flag.
 */
class PersonalMessageAdapter(
    private var hasTargetNum: Boolean = false,
    val listener: OnItemClickListener
) : RecyclerView.Adapter<PersonalMessageAdapter.ViewHolder>() {

    private var context: Context? = null
    /**
     * Keeps the last expanded position in prePosition and routes expand and collapse requests to
     * the closure, which calls back into ViewHolder.
     */
    private var recyclerViewTool = RecyclerViewTool(PersonalMessageAdapterRecyclerViewToolClosure())
    /**
     * Items are mutated in place (isCheck, isRead, isResponseMessageIsRead, isExpand), so state
     * persists across rebinds only for as long as the same objects stay in this list.
     */
    var mainList: List<PersonalMessageDetail> = mutableListOf()

    fun updateList(mainList: List<PersonalMessageDetail>, messageID:String) {
    }
    fun updateList(mainList: List<PersonalMessageDetail>){
        // Reset prePosition to NO_POSITION so the tool does not try to collapse a row index from
        // the old list; every row then rebinds collapsed.
        this.mainList = mainList
        recyclerViewTool.prePosition = RecyclerView.NO_POSITION
        notifyDataSetChanged()
        // Lets the caller refresh anything that depends on selection, since the new list can hold
        // different isCheck values.
        listener.onItemCheck()
    }

    fun expandControl(position: Int, viewHolder: RecyclerView.ViewHolder) {
        // On an empty list there is no row to expand, so the request is dropped before it reaches
        // the tool.
        if (mainList.isNotEmpty()) {
            recyclerViewTool.expandSingleContent(position, viewHolder)
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        context = recyclerView.context
        // The tool needs the RecyclerView to locate holders for expand and collapse, so this must
        // happen before the first title tap.
        recyclerViewTool.recyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.itemview_personal_message, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(mainList[position], position)
    }

    override fun getItemCount(): Int {
        return mainList.size
    }

    /**
     * Sets every non-announcement item's isCheck to isAll. Only visible rows get their checkbox
     * image updated directly; findViewHolderForAdapterPosition returns null for off-screen rows,
     * and those show the new state the next time bind reads isCheck.
     */
    fun selectAll(isAll: Boolean, rv: RecyclerView) {
        for ((i, item) in mainList.withIndex()) {
            // Announcements can never be checked, matching bind, which removes their checkbox
            // click listener.
            if (isAnnouncement(item)) {
                continue
            }
            if (item.isCheck != isAll) {
                val viewHolder: ViewHolder? = rv.findViewHolderForAdapterPosition(i) as ViewHolder?
                if (viewHolder != null) {
                    if (isAll)
                        viewHolder.imgCheckBox.setImageResource(R.drawable.svg_ic_btn_confirm_blue)
                    else
                        viewHolder.imgCheckBox.setImageResource(0)
                }
                item.isCheck = isAll
            }
        }
        listener.onItemCheck()
    }

    /**
     * Builds one delete request per checked item, plus a second one for its reply ID when a reply
     * exists, both carrying the item's isRead. Example: three checked items, one with a reply,
     * give four entries. mainList itself is left unchanged.
     */
    fun deleteSelect(): ArrayList<MessageStatus> {
        val result = ArrayList<MessageStatus>()
        for (item in mainList) {
            if (item.isCheck) {
                val messageStatus = MessageStatus()
                messageStatus.messageID = item.messageID
                messageStatus.isRead = item.isRead
                messageStatus.isDelete = true
                result.add(messageStatus)
                if (item.responseMessage != null) {
                    val messageStatus2 = MessageStatus()
                    messageStatus2.messageID = item.responseMessageID
                    messageStatus2.isRead = item.isRead
                    messageStatus2.isDelete = true
                    result.add(messageStatus2)
                }
            }
        }
        return result
    }

    /**
     * Stops at the first unread item. For senderType 3 only the reply counts: such an item is
     * unread just when it has a reply whose isResponseMessageIsRead is false, and its own isRead
     * is ignored. Every other item is judged by isRead. An empty list gives false.
     */
    fun isUnReadMessage(): Boolean {
        var result = false
        for (item in mainList) {
            if (item.senderType == 3) {
                // 要判斷回覆是否已讀
                if (item.responseMessage != null) {
                    if (!item.isResponseMessageIsRead) {
                        result = true
                        break
                    }
                }
                continue
            }

            if (!item.isRead) {
                result = true
                break
            }
        }
        return result
    }

    /**
     * False on an empty list; true as soon as one item is checked.
     */
    fun isCheck():Boolean = mainList.any {
        it.isCheck
    }

    /**
     * An item counts as an announcement only when receiveAccountID is exactly the empty string; a
     * null or non-empty ID is treated as a normal message.
     */
    private fun isAnnouncement(item: PersonalMessageDetail?): Boolean {
        if (item == null) {
            return false
        } else {
            if (item.receiveAccountID == null) {
                return false
            } else {
                if (item.receiveAccountID == "") {
                    return true
                }
            }
        }
        return false
    }

    /**
     * Implements OnClickListener only for the checkbox; the title row gets its own lambda in bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView), View.OnClickListener {

        val rlListTitle: RelativeLayout = itemView.findViewById(R.id.rlListTitle)
        val imgCheckBox: AppCompatImageView = itemView.findViewById(R.id.imgCheckBox)
        val imgRead: AppCompatImageView = itemView.findViewById(R.id.imgRead)
        val tvListTitle: AppCompatTextView = itemView.findViewById(R.id.tvListTitle)
        val tvContent: AppCompatTextView = itemView.findViewById(R.id.tvContent)
        val tvPreView: AppCompatTextView = itemView.findViewById(R.id.tvPreView)
        val tvResponseContent: AppCompatTextView = itemView.findViewById(R.id.tvResponseContent)
        val tvResponseTitle: AppCompatTextView = itemView.findViewById(R.id.tvResponseTitle)
        val tvListFoot: AppCompatTextView = itemView.findViewById(R.id.tvListFoot)
        val linearListContent: LinearLayout = itemView.findViewById(R.id.linearListContent)
        val llResponse: LinearLayout = itemView.findViewById(R.id.llResponse)
        /**
         * Incoming createTime is parsed with the first pattern and shown in the second, which
         * drops the year and seconds.
         */
        val oriSdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.CHINA)
        val tarSdf = SimpleDateFormat("dd-MM HH:mm", Locale.CHINA)
        // 以 HTML 顯示內容，含 #TransactionRecords# 時使用交易紀錄連結
        private fun setHtmlContent(msg:String, textView: AppCompatTextView, mL:Int, messageID: String){
            // Spaces become the numeric entity so the HTML renderer keeps them instead of
            // collapsing runs of spaces.
            val content = msg.replace(" ", "&#32;")
            // A body that holds RecordTag gets the label-replacing closure; any other body gets
            // the closure that adds news-page links.
            if (content.contains("#TransactionRecords#")) {
                // Width available to the text is 87% of the screen minus the margin mL. Example:
                // 1080 px wide and mL 100 give 939.6 − 100 = 839 px after truncation.
                val textWidth = (AppApplication.applicationContext.resources.displayMetrics.widthPixels * 0.87f - mL).toInt()
                textView.customTextOfHtml(content, textWidth, PersonalMessageAdapterViewHolderSetHtmlContentClosure(this@PersonalMessageAdapter, messageID))
            } else {
                val textWidth = (AppApplication.applicationContext.resources.displayMetrics.widthPixels * 0.87f - mL).toInt()
                textView.customTextOfHtml(content, textWidth, PersonalMessageAdapterViewHolderSetHtmlContentClosure2(this@PersonalMessageAdapter, messageID))
            }
        }
        fun bind(item: PersonalMessageDetail, position: Int) {
            // Cleared first because recycled rows still hold the previous item's body.
            tvContent.text=""
            tvListTitle.text = item.title
            // Body margin counts both sides; the reply text also loses the reply box padding on
            // both sides, so textMarginLR is always larger.
            val contentPadding =
            AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.personal_message_content_margin_lr)*2
            val textMarginLR = AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.personal_message_response_padding_lr)*2+contentPadding
            // A null complaintContent marks a plain message. Otherwise the row is a complaint:
            // complaintContent is the body and message is the reply.
            if (item.complaintContent == null) {
                // 訊息
                if (hasTargetNum) {
                    imgRead.visibility = View.INVISIBLE
                } else {
                    // For senderType 3 the dot follows the reply: it shows only when a reply
                    // exists and is unread.
                    if (item.senderType == 3) {
                        // 要判斷回覆是否為已讀 有回覆訊息才亮
                        if (item.responseMessage == null) {
                            imgRead.visibility = View.INVISIBLE
                        } else {
                            if (item.isResponseMessageIsRead) {
                                imgRead.visibility = View.INVISIBLE
                            } else {
                                imgRead.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        if (item.isRead) {
                            imgRead.visibility = View.INVISIBLE
                        } else {
                            imgRead.visibility = View.VISIBLE
                        }
                    }
                }
                tvListFoot.visibility = View.GONE
                tvPreView.visibility = View.VISIBLE
                tvPreView.text = changeDateFormat(item.createTime)
                setHtmlContent(item.message,tvContent,contentPadding,item.messageID)
                if (item.responseMessage != null) {
                    // The reply title is shown when the message creator matches the cached account
                    // ID, compared ignoring case.
                    if (item.creator.equals(KuCache.getInstance().accountID, true)) {
                        tvResponseTitle.visibility = View.VISIBLE
                    }
                    setHtmlContent(item.responseMessage,tvResponseContent,textMarginLR,item.messageID)
                    llResponse.visibility = View.VISIBLE
                } else {
                    llResponse.visibility = View.GONE
                }
            } else {
                // 投訴
                if (item.isRead) {
                    imgRead.visibility = View.INVISIBLE
                } else {
                    imgRead.visibility = View.VISIBLE
                }
                tvListFoot.visibility = View.GONE
                tvPreView.visibility = View.VISIBLE
                tvPreView.text = changeDateFormat(item.createTime)
                // Complaint bodies skip the space substitution and the link closures and are
                // rendered with plain textOfHtml.
                tvContent.textOfHtml(item.complaintContent)
                if (item.message != null) {
                    tvResponseTitle.visibility = View.VISIBLE
                    setHtmlContent(item.message,tvResponseContent,textMarginLR,item.messageID)
                    llResponse.visibility = View.VISIBLE
                } else {
                    llResponse.visibility = View.GONE
                }
            }

            // Set on every bind because recycled rows keep the previous item's image.
            if (item.isCheck) {
                imgCheckBox.setImageResource(R.drawable.svg_ic_btn_confirm_blue)
            } else {
                imgCheckBox.setImageResource(0)
            }

            // 圖片點及選取功能
            imgCheckBox.setOnClickListener(this)
            // 內容 url 可以開啟
            tvContent.movementMethod = LinkMovementMethod.getInstance()
            tvResponseContent.movementMethod = LinkMovementMethod.getInstance()
            // 公告 顯示 icon
            if (isAnnouncement(item)) {
                // Announcements swap the checkbox for a mark icon on a circle with 4 dp padding on
                // each side, and clearing the listener makes them unselectable.
                imgCheckBox.setImageResource(R.drawable.svg_ic_icon_mark)
                imgCheckBox.setBackgroundResource(R.drawable.bg_circle_2782d7)
                imgCheckBox.setPadding(
                        AppApplication.convertDpToPixel(
                                AppApplication.applicationContext,
                                4
                        ),
                        AppApplication.convertDpToPixel(
                                AppApplication.applicationContext,
                                4
                        ),
                        AppApplication.convertDpToPixel(
                                AppApplication.applicationContext,
                                4
                        ),
                        AppApplication.convertDpToPixel(
                                AppApplication.applicationContext,
                                4
                        )
                )
                imgCheckBox.setOnClickListener(null)
            }
            //設置日期
            tvListFoot.text = changeDateFormat(item.createTime)
            //title 點選listener 展開
            rlListTitle.setOnClickListener {
                // The position is captured at bind time; the tool receives it together with this
                // holder.
                expandControl(position, this@ViewHolder)
            }
            // Every bind starts collapsed; only a later expand call opens the content.
            linearListContent.visibility = View.GONE
            // Colours follow the unread dot computed above: an unread row gets black title and
            // foot and dark-grey preview, a read row is grey throughout.
            tvListTitle.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, if (imgRead.visibility == View.VISIBLE) R.color.colorBlack else R.color.color_999))
            tvPreView.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, if (imgRead.visibility == View.VISIBLE) R.color.color_555 else R.color.color_999))
            tvListFoot.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, if (imgRead.visibility == View.VISIBLE) R.color.colorBlack else R.color.color_999))
        }

        /**
         * Turns createTime into the short display form with a fixed " WITA" suffix; if parsing
         * fails, the stack trace is printed and the raw string is shown instead.
         */
        private fun changeDateFormat(oriDateStr: String): String {
            return try {
                val date: Date = oriSdf.parse(oriDateStr)
                tarSdf.format(date) + " WITA"
            } catch (e: ParseException) {
                e.printStackTrace()
                oriDateStr
            }
        }

        override fun onClick(view: View) {
            // layoutPosition picks the item the row shows now, not the position captured at bind.
            val item = mainList[layoutPosition]
            val id = view.id
            when {
                id == R.id.imgCheckBox -> {
                    if (item.isCheck) {
                        item.isCheck = false
                        imgCheckBox.setImageResource(0)
                    } else {
                        item.isCheck = true
                        imgCheckBox.setImageResource(R.drawable.svg_ic_btn_confirm_blue)
                    }

                    // Called after both the toggle and the image change, so the caller sees the
                    // new isCheck.
                    listener.onItemCheck()
                }
            }
        }

        /**
         * Animates the content open and, only in the callback, reports the expansion and sets
         * isExpand. Text turns grey at once. The first expand of an unread item hides the dot,
         * marks it read and reports it through onItemClick; for senderType 3 this applies only to
         * an unread reply, and an already read item triggers nothing.
         */
        fun expand(pos: Int) {
            val item = mainList[pos]

            MxExpandable.expand2(linearListContent) {
                listener.onItemExpand(itemView, pos)
                mainList[pos].isExpand = true
            }

            tvListTitle.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_999))
            tvPreView.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_999))
            tvListFoot.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_999))

            if (item.senderType == 3) {
                // 要判斷回覆是否要更新已讀
                if (item.responseMessage != null) {
                    if (!item.isResponseMessageIsRead) {
                        imgRead.visibility = View.INVISIBLE
                        item.isResponseMessageIsRead = true
                        listener.onItemClick(item)
                    }
                }
            } else {
                if (!item.isRead) {
                    imgRead.visibility = View.INVISIBLE
                    item.isRead = true
                    listener.onItemClick(item)
                }
            }
        }

        fun collapse(pos: Int) {
            // Runs after the collapse animation. Colours are recomputed from the dot, so a row
            // that expand just marked read stays grey.
            mainList[pos].isExpand = false
            tvListTitle.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, if (imgRead.visibility == View.VISIBLE) R.color.colorBlack else R.color.color_999))
            tvPreView.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, if (imgRead.visibility == View.VISIBLE) R.color.color_555 else R.color.color_999))
            tvListFoot.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, if (imgRead.visibility == View.VISIBLE) R.color.colorBlack else R.color.color_999))
        }

    }

    /**
     * Callbacks the adapter needs from its host: a read-state change, a finished expand with the
     * row view, a selection change, and a fragment switch for link taps.
     */
    interface OnItemClickListener {
        fun onItemClick(detail: PersonalMessageDetail)
        fun onItemExpand(view: View, position: Int)
        fun onItemCheck()
        fun changeFragment(fragment: Fragment, tag:String, addToBackStack:Boolean, messageID:String)
    }

}
