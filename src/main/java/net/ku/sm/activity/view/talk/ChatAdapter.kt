/*
 * Shows the chat rows of a live room in a RecyclerView, one layout per row kind, and keeps the
 * rows, a pause buffer and the current selection in step. The public update overloads all feed the
 * private update. That method drops repeats, may hand the batch to the listener for gift parsing,
 * sends each chat to the danmaku helper, then either buffers it in tempList while paused or
 * appends it to dataList and rebinds. After that it moves the level and rank selections to their
 * rows' new positions. getItemViewType maps each chat to a layout and onBindViewHolder hands it to
 * an init method, which builds spannable text with level and rank icons. mContext is set only when
 * the adapter is attached, so binding and getColor depend on that attach having run.
 */
package net.ku.sm.activity.view.talk

import android.annotation.SuppressLint
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.text.SpannableStringBuilder
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.core.view.MarginLayoutParamsCompat
import androidx.recyclerview.widget.RecyclerView
import net.ku.ku.module.common.util.ClickUtil
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.view.gift.GiftMsgView
import net.ku.sm.data.SmCache
import net.ku.sm.data.bean.Chat
import net.ku.sm.data.emojiAll
import net.ku.sm.data.giftMap
import net.ku.sm.data.getSticker
import net.ku.sm.data.putGiftMap
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.service.resp.UpdateTEvent
import net.ku.sm.ui.span.setAbsoluteSizeSpan
import net.ku.sm.ui.span.setForegroundColorSpan
import net.ku.sm.ui.span.setMxImageSpan
import net.ku.sm.ui.span.setTouchChangeSpan
import net.ku.sm.util.LimitedList
import net.ku.sm.util.danmaku.DanmakuHelper
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.extensions.touchChangeSetting
import net.ku.sm.util.isSticker
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Layout ids returned by getItemViewType and switched on by onCreateViewHolder; 7, 8 and 10 are
 * never stored on a chat and are chosen only when the row belongs to the current user.
 */
const val CHAT_VIEW_TYPE_NORMAL = 1
const val CHAT_VIEW_TYPE_DONATE = 2
const val CHAT_VIEW_TYPE_SUBSCRIBE = 3
const val CHAT_VIEW_TYPE_JOIN = 4
const val CHAT_VIEW_TYPE_STICKER = 5
const val CHAT_VIEW_TYPE_SERVICE = 6
const val CHAT_VIEW_TYPE_MYSELF_NORMAL = 7
const val CHAT_VIEW_TYPE_MYSELF_STICKER = 8
const val CHAT_VIEW_TYPE_SHOW_SLIP = 9
const val CHAT_VIEW_TYPE_MYSELF_SHOW_SLIP = 10
/**
 * Announcements use their own layout, and getLastNoMyMsg skips them.
 */
const val CHAT_VIEW_TYPE_ANNOUNCEMENT = 99

/**
 * Stored in ChatSelectData.type by setRankView and reported back through onRankClick(position,
 * rankType) when update moves a rank selection.
 */
const val CHAT_SELECT_TYPE_RANK_MONTH = 1
const val CHAT_SELECT_TYPE_RANK_WEEK = 2

/**
 * Compared against chat.level, which is a String, so these are string values rather than ints.
 */
const val CHAT_LEVEL_1 = "1"
const val CHAT_LEVEL_2 = "2"
const val CHAT_LEVEL_3 = "3"
const val CHAT_LEVEL_4 = "4"
const val CHAT_LEVEL_5 = "5"

/**
 * The same two values make up CHAT_LEVEL_SERVICE and are keys in levelMap; chats at these levels
 * get no clickable level icon.
 */
const val CHAT_LEVEL_BEAUT = "99"
const val CHAT_LEVEL_ADMIN = "100"
const val CHAT_LEVEL_DEFAULT = -1

/**
 * One adapter serves every row kind; most state changes call notifyDataSetChanged because a batch
 * can both append rows and move the selection.
 */
@SuppressLint("NotifyDataSetChanged")
class ChatAdapter(private val isDarkMode: Boolean) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Used only by doSubscribe, to format the time string of the locally built subscribe chat.
     */
    private val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * Assigned in onAttachedToRecyclerView; binding before that throws, while getColor catches the
     * failure and returns 0.
     */
    private lateinit var mContext: Context
    /**
     * Its self field identifies the current user's chats; the public update overloads do nothing
     * while it is null.
     */
    internal var talkData: WsData.TalkData? = null
    /**
     * The chat whose level icon was tapped and its row index; update moves the index when rows
     * shift and clearSelectData resets it to (-1, null).
     */
    private var selectData: Pair<Int, Chat?> = Pair(-1, null)
    /**
     * Same role as selectData for rank icon taps, also keeping which rank (month or week) was
     * chosen.
     */
    var selectRankData: ChatSelectData = ChatSelectData()
        internal set
    /**
     * Level icons at these levels are never clickable, and only these levels show text in a
     * service row's second frame.
     */
    private val CHAT_LEVEL_SERVICE = arrayOf("100", "99")
    /**
     * setNormalContent shows message text only for these levels; other levels get their name and
     * time with an empty message.
     */
    private val CHAT_LEVEL_CLIENT = arrayOf("1", "2", "3", "4", "5")
    /**
     * Rows currently shown; positions in notify calls and selection pairs are indices into this
     * list.
     */
    private val dataList = ChatList()
    /**
     * While true, update parks new chats in tempList instead of showing them.
     */
    var isStop = false
        private set

    fun getSelectData(): Pair<Int, Chat?> {
        return selectData
    }

    internal var listener: ChatClickListener? = null
    /**
     * Colours are resolved once from the application context, so a change of isDarkMode needs a
     * new adapter.
     */
    private val msgDefaultColor =
        ContextCompat.getColor(SmApp.appContext, if (isDarkMode) R.color.sm_color_white else R.color.sm_color_black)
    private val myselftTitleColor =
        ContextCompat.getColor(SmApp.appContext, if (isDarkMode) R.color.sm_color_white else R.color.sm_color_888)
    /**
     * Used both as the square bounds of level icons in spans and as a term in each row's width
     * budget.
     */
    private val levelIconSize = SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_chat_level_icon_size)
    private val emojiImgSize = SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_chat_emoji_img_size)
    private val timeTextColor =
        ContextCompat.getColor(SmApp.appContext, if (isDarkMode) R.color.sm_color_ddd else R.color.sm_color_ccc)
    /**
     * Keys are chat.level strings; an unknown level gets a transparent placeholder in spans and a
     * hidden icon in the current user's rows.
     */
    private val levelMap = mapOf(
        "100" to R.drawable.sm_icon_level0,
        "1" to R.drawable.sm_icon_level1_v3,
        "2" to R.drawable.sm_icon_level2_v3,
        "3" to R.drawable.sm_icon_level3_v3,
        "4" to R.drawable.sm_icon_level4_v3,
        "5" to R.drawable.sm_icon_level5_v3,
        "99" to R.drawable.sm_icon_level99
    )

    // 訊息圓角大小(dp->px)
    private val mCornerRadius = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP,
        5f,
        Resources.getSystem().displayMetrics
    )

    /**
     * md5 values of blocked users; block and clearBlock keep chat.block on existing rows in step
     * with this set.
     */
    internal val blockSet = mutableSetOf<String>()
    /**
     * Filled from ban events; ban trims it back to at most the current user's md5 once the
     * matching rows are removed.
     */
    internal val banSet = mutableSetOf<String>()
    /**
     * Holds deduped chats received while paused; on the next showing update they are appended
     * before the new batch, so arrival order is kept.
     */
    private val tempList: ChatList = ChatList()

    // 我的對話訊息與邊界間距 (可以根據 portrait or landscape 動態調整)
    private var myselfMessageMarginStart =
        SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_chat_myself_time_vertical_margin_start)

    /**
     * Starts at the screen width until changeScreenMode supplies the real width of the chat view;
     * every width budget in binding starts from it.
     */
    private var chatViewWidth = SmApp.appContext.resources.displayMetrics.widthPixels
    private var isPortrait = true

    /**
     * type 0 means nothing selected, 1 and 2 follow the CHAT_SELECT_TYPE_RANK constants.
     */
    data class ChatSelectData(
        val position: Int = -1,
        val chat: Chat? = null,
        val type: Int = 0
    )

    fun getBlockSet() = blockSet
    fun getBanSet() = banSet

    fun getTalkData() = talkData
    fun setTalkData(talkData: WsData.TalkData?) {
        this.talkData = talkData
    }


    /**
     * Ignores a zero or negative width, which a view reports before layout, and skips the full
     * rebind when nothing changed, since widths and start margins are only applied while binding.
     */
    fun changeScreenMode(isPortrait: Boolean, myselfMessageMarginStart: Int, chatViewWidth: Int) {
        if (chatViewWidth <= 0) {
            return
        }
        if (this.isPortrait == isPortrait && this.chatViewWidth == chatViewWidth && this.myselfMessageMarginStart == myselfMessageMarginStart) {
            return
        }
        this.isPortrait = isPortrait
        this.myselfMessageMarginStart = myselfMessageMarginStart
        this.chatViewWidth = chatViewWidth
        notifyDataSetChanged()
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        // The RecyclerView's context is used for colours and drawables instead of the application
        // context, so theme resources resolve against the screen.
        mContext = recyclerView.context
    }

    /**
     * Example: the user's own NORMAL chat with a sticker message returns 8 and without one returns
     * 7; someone else's NORMAL or SERVICE sticker returns 5; the user's own SERVICE chat falls
     * through to the last line like anyone else's.
     */
    override fun getItemViewType(position: Int): Int {
        val chat = dataList[position]
        val itemType = chat.itemViewType

        // Rows from the current user are mapped to self layouts: normal messages go to
        // MYSELF_NORMAL, or MYSELF_STICKER when they are stickers, and SHOW_SLIP goes to
        // MYSELF_SHOW_SLIP.
        val isSelf = chat.md5 == getTalkData()?.self

        if (isSelf) {
            when (itemType) {
                CHAT_VIEW_TYPE_NORMAL -> return if (chat.message.isSticker()) CHAT_VIEW_TYPE_MYSELF_STICKER else CHAT_VIEW_TYPE_MYSELF_NORMAL

                CHAT_VIEW_TYPE_SHOW_SLIP -> return CHAT_VIEW_TYPE_MYSELF_SHOW_SLIP
            }
        }

        // 一般或客服訊息若為貼圖，改用貼圖版面
        return itemType.takeUnless { (it == CHAT_VIEW_TYPE_NORMAL || it == CHAT_VIEW_TYPE_SERVICE) && chat.message.isSticker() } ?: CHAT_VIEW_TYPE_STICKER
    }

    /**
     * Any type not listed, including a value a server adds later, falls back to the normal layout
     * instead of failing.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            CHAT_VIEW_TYPE_ANNOUNCEMENT -> AnnouncementHolder(
                inflater.inflate(
                    R.layout.sm_item_chat_announcement,
                    parent,
                    false
                )
            )

            CHAT_VIEW_TYPE_DONATE -> DonateViewHolder(inflater.inflate(R.layout.sm_item_chat_donate, parent, false))
            CHAT_VIEW_TYPE_SUBSCRIBE -> SubscribeViewHolder(inflater.inflate(R.layout.sm_item_chat_subscribe, parent, false))
            CHAT_VIEW_TYPE_JOIN -> JoinViewHolder(inflater.inflate(R.layout.sm_item_chat_join, parent, false))
            CHAT_VIEW_TYPE_SERVICE -> ServiceHolder(inflater.inflate(R.layout.sm_item_chat_service, parent, false))
            CHAT_VIEW_TYPE_STICKER -> StickerHolder(inflater.inflate(R.layout.sm_item_chat_sticker, parent, false))
            CHAT_VIEW_TYPE_NORMAL -> NormalViewHolder(inflater.inflate(R.layout.sm_item_chat_normal, parent, false))
            CHAT_VIEW_TYPE_MYSELF_NORMAL -> MyselfNormalHolder(inflater.inflate(R.layout.sm_item_chat_myself_normal, parent, false))
            CHAT_VIEW_TYPE_MYSELF_STICKER -> MyselfStickerHolder(
                inflater.inflate(
                    R.layout.sm_item_chat_myself_sticker,
                    parent,
                    false
                )
            )

            CHAT_VIEW_TYPE_SHOW_SLIP -> ShowSlipHolder(inflater.inflate(R.layout.sm_item_chat_show_slip, parent, false))
            CHAT_VIEW_TYPE_MYSELF_SHOW_SLIP -> MySelfShowSlipHolder(
                inflater.inflate(
                    R.layout.sm_item_chat_myself_show_slip,
                    parent,
                    false
                )
            )

            else -> NormalViewHolder(inflater.inflate(R.layout.sm_item_chat_normal, parent, false))
        }
    }

    /**
     * The row-wide click clears selections; init methods may set their own listeners on inner
     * views, which then take those taps.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val chat = dataList[position]
        val onClickListener: View.OnClickListener = View.OnClickListener {
            listener?.let {
                it.onRemoveSelect()
                it.touchOutSide()
            }
        }
        holder.itemView.setOnClickListener(onClickListener)
        when (holder) {
            is NormalViewHolder -> initNormalViewHolder(holder, position, chat)
            is DonateViewHolder -> initDonateViewHolder(holder, position, chat)
            is SubscribeViewHolder -> initSubscribeViewHolder(holder, position, chat)
            is JoinViewHolder -> initJoinViewHolder(holder, position, chat)
            is StickerHolder -> initStickerHolder(holder, position, chat)
            is ServiceHolder -> initServiceHolder(holder, position, chat)
            is MyselfNormalHolder -> initMyselfNormalHolder(holder, position, chat)
            is MyselfStickerHolder -> initMyselfStickerHolder(holder, position, chat)
            is ShowSlipHolder -> initShowSlipHolder(holder, position, chat)
            is MySelfShowSlipHolder -> initMyselfShowSlipHolder(holder, position, chat)
            is AnnouncementHolder -> initAnnouncementHolder(holder, position, chat)
        }
    }

    override fun getItemCount() = dataList.size

    /**
     * Width left for text: with a 1080 px view, a 48 px icon, 8 px icon margin, 10 px content
     * margin and 12 px item margin this gives 1080 - 48 - 8 - 10 - 24 = 990 px.
     */
    private fun initNormalViewHolder(vh: NormalViewHolder, position: Int, chat: Chat) {
        val isSticker = chat.message.isSticker()
        val maxWidth = chatViewWidth -
                levelIconSize -
                vh.level.layoutParams.let { if (it is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(it) else 0 } -
                mContext.resources.getDimensionPixelSize(R.dimen.sm_chat_content_margin_start) -
                SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_chat_item_margin) * 2

        setNormalContent(
            vh.level,
            vh.monthRank,
            vh.weekRank,
            vh.chatContent,
            vh.chatContent2,
            vh,
            isSticker,
            chat,
            position,
            maxWidth
        )
    }

    /** 贈禮訊息 */
    private fun initDonateViewHolder(vh: DonateViewHolder, position: Int, chat: Chat) {
        // The donate row is built in two parts: a title of level icon, optional month and week
        // rank icons, name and the send word, then a content line of gift image and gift text.
        vh.giftMsg.apply {
            setOnClickListener {
                // 防止快速點擊
                if (!vh.checkItemFastClick()) return@setOnClickListener
                listener?.let {
                    it.onRemoveSelect()
                    it.touchOutSide()
                }
            }
            // 獲取 Context 中的顏色並應用到 drawable
            val gradientDrawable = GradientDrawable().apply {
                setColor(ContextCompat.getColor(mContext, R.color.sm_color_b3ffdbdb)) // 獲取並設置顏色
                cornerRadius = mCornerRadius
            }
            // The rounded tint is handed to the gift view rather than set as the view's own
            // background, and its padding is set separately below.
            mBackground = gradientDrawable

            // 設置背景 padding 值
            val paddingStart: Int = context.resources.getDimensionPixelSize(R.dimen.sm_chat_donate_item_padding_start)
            val paddingTop: Int = context.resources.getDimensionPixelSize(R.dimen.sm_chat_donate_item_padding_top)
            setBgPadding(
                paddingStart,
                paddingTop,
                paddingStart,  // 將底部 padding 設為與 top 相同
                paddingTop
            )

            // 設置最小高度
            setTextMinHeight(
                context.resources.getDimensionPixelSize(R.dimen.sm_chat_donate_item_min_height)
            )

            /* titleText */
            setTitleText { view ->
                view.setOnClickListener {
                    // 防止快速點擊
                    if (!vh.checkItemFastClick()) return@setOnClickListener
                    listener?.let {
                        it.onRemoveSelect()
                        it.touchOutSide()
                    }
                }

                // 使用 SpannableStringBuilder 來構建 SpannableString
                val builder = SpannableStringBuilder()
                var length: Int

                // 底部 rank 需要一致性 marginStart
                val layoutMarginStart =
                    context.resources.getDimensionPixelSize(R.dimen.sm_chat_rank_icon_marginStart)

                // === level 部分 ===
                builder.setLevelIcon(chat.level, 0, layoutMarginStart)

                // 判斷是否有 rank
                val rankData = chat.rankData
                var isAppendRankSpace = false
                var curRankMarginStart = 0

                // X offset of the month rank icon inside the title; example: a 48 px level icon
                // plus a 6 px gap gives 54, which is passed to onRankClick to place the popup.
                vh.monthRankMargin = levelIconSize + layoutMarginStart
                // === month rank 部分 ===
                rankData.month?.let { data ->
                    val drawable = getRankDrawable(
                        data,
                        0,
                        -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics).toInt()
                    )
                    if (drawable != null) {
                        length = builder.length
                        // data.value is only placeholder text; the image span covers exactly these
                        // characters so the icon takes their place.
                        builder.append(data.value)
                        val end = builder.length
                        builder.setMxImageSpan(drawable, length, end)
                        builder.setTouchChangeSpan(
                            ChatAdapterInitDonateViewHolderClosure1x3x2x1x1(this@ChatAdapter, position, chat, vh, view, data),
                            ChatAdapterInitDonateViewHolderClosure1x3x2x1x2(builder, drawable, length, end, view),
                            view,
                            length,
                            end
                        )
                        builder.appendBlock(layoutMarginStart, 0)
                        // Month icon width plus the gap, added to the week offset below; when
                        // there is no month icon the week icon sits at the month offset.
                        curRankMarginStart = drawable.bounds.width() + layoutMarginStart
                        isAppendRankSpace = true
                    }
                }

                // Example: month offset 54, month icon 45 px plus 6 px gap gives a week offset of
                // 105.
                vh.weekRankMargin = vh.monthRankMargin + curRankMarginStart

                // === week rank 部分 ===
                rankData.week?.let { data ->
                    val drawable = getRankDrawable(
                        data,
                        0,
                        -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics).toInt()
                    )
                    if (drawable != null) {
                        length = builder.length
                        builder.append(data.value)
                        val end = builder.length
                        builder.setMxImageSpan(drawable, length, end)
                        val onTouch = ChatAdapterInitDonateViewHolderClosure1x3x2x2x1(this@ChatAdapter, position, chat, vh, view, data)
                        val onUnTouched = ChatAdapterInitDonateViewHolderClosure1x3x2x2x2(builder, drawable, length, end, view)
                        isAppendRankSpace = true
                        builder.setTouchChangeSpan(onTouch, onUnTouched, view, length, end)
                        builder.appendBlock(layoutMarginStart, 0)
                    }
                }

                // === name 部分 ===
                if (!isAppendRankSpace) {
                    // gift message 要與 icon marginStart 一致
                    val targetMargin =
                        context.resources.getDimensionPixelSize(R.dimen.sm_chat_content_margin_start) - layoutMarginStart
                    // 需補上空白 space 來符合 target
                    builder.appendBlock(targetMargin, 0)
                }
                length = builder.length
                val name = chat.getChatNameByCheckLevel()
                builder.append(name)
                // End of the name; the send text's colour span starts here, so the space before
                // the send word is coloured with it.
                val targetName = builder.length
                // The name gets a touch span so it can react to taps; its range is the name only.
                builder.setTouchChangeSpan(
                    ChatAdapterInitDonateViewHolderClosure1x3x2x3(name, this@ChatAdapter, vh),
                    ChatAdapterInitDonateViewHolderClosure1x3x2x4(builder, this@ChatAdapter, length, targetName, view),
                    view,
                    length,
                    targetName
                )
                builder.setForegroundColorSpan(getColor(R.color.sm_color_c40000), length, targetName)
                // === send 部分 ===
                val send = view.context.getString(R.string.sm_beauty_room_send)
                builder.append(" ")
                builder.append(send)
                // Colours the leading space and the send word; the trailing space added next has
                // no colour span.
                builder.setForegroundColorSpan(getColor(R.color.sm_color_black), targetName, builder.length)
                builder.append(" ")
                view.text = builder
            }

            /* contentText */
            setContentText { view ->
                // click event
                view.setOnClickListener {
                    // 防止快速點擊
                    if (!vh.checkItemFastClick()) return@setOnClickListener
                    listener?.let {
                        it.onRemoveSelect()
                        it.touchOutSide()
                    }
                }
                // 使用 SpannableStringBuilder
                val builder = SpannableStringBuilder()
                // | delimiter to split gift message
                val delimiter = "|"
                // A message needs at least two | separators: field 2 is the gift image key and
                // field 0 the text shown after it; fewer fields throw during binding.
                val msgArray = chat.message.split(delimiter)
                builder.append(msgArray[2])
                val end = builder.length
                // 獲取與 key 對應的值
                val key = msgArray[2].replace("\\", "/")
                val value = giftMap[key]

                // With no image cached yet a loading animation is shown at 25 dp height, and a
                // callback is registered under the same key so the row can be refreshed when the
                // image arrives.
                if (value == null) {
                    // 禮物圖片尚未載入時先顯示載入動畫
                    ContextCompat.getDrawable(mContext, R.drawable.sm_gift_loading_animate)?.also { drawable ->
                        val loopSize = TypedValue.applyDimension(
                            TypedValue.COMPLEX_UNIT_DIP,
                            25f,
                            Resources.getSystem().displayMetrics
                        )
                        // Passing 0 as the width makes scale keep the aspect ratio and fit the
                        // height only.
                        builder.setMxImageSpan(drawable.scale(0f, loopSize), 0, end)
                    }
                    putGiftMap(key, ChatAdapterInitDonateViewHolderClosure1x4x2x1(view, this@ChatAdapter, chat))
                } else {
                    val size = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        25f,
                        Resources.getSystem().displayMetrics
                    )
                    // The cached value is a Bitmap, scaled to 25 dp high (75 px at density 3.0)
                    // with its width following the ratio.
                    builder.setMxImageSpan(mContext, scale(value, 0f, size), 0, end)
                }
                builder.append(" ")
                builder.append(msgArray[0])
                // Only the text after the image is coloured; the span starts at the end of the
                // image placeholder.
                builder.setForegroundColorSpan(
                    getColor(R.color.sm_color_ff4500),
                    end,
                    builder.length
                )
                // 設置 TextView 的內容
                view.text = builder
                // This replaces the listener set at the top of this block, so a tap on the content
                // line reports a gift click instead of clearing the selection.
                view.apply {
                    // add gift listener
                    setOnClickListener {
                        // 防止快速點擊
                        if (!vh.checkItemFastClick()) return@setOnClickListener
                        // A copy is handed out so the listener cannot change the chat that is
                        // shown in the list.
                        listener?.onGiftClick(chat.copy())
                    }
                    alpha = 1.0f
                    addTouchAlphaEffect(touchAlpha = 0.7f, normalAlpha = 1.0f)
                }
            }
        }
    }

    // 贊助訂閱
    private fun initSubscribeViewHolder(vh: SubscribeViewHolder, position: Int, chat: Chat) {
        // Built like the donate title, but as one TextView: level, optional ranks, name in the
        // user's name colour, then the subscribe word in its own colour.
        vh.chatContent.apply {
            setOnClickListener {
                // 防止快速點擊
                if (!vh.checkItemFastClick()) return@setOnClickListener
                listener?.let {
                    it.onRemoveSelect()
                    it.touchOutSide()
                }
            }
            // 使用 SpannableStringBuilder
            val builder = SpannableStringBuilder()
            var length: Int
            var isAppendRankSpace = false
            var curRankMarginStart = 0

            // 底部 rank 需要一致性 marginStart
            val layoutMarginStart = context.resources.getDimensionPixelSize(R.dimen.sm_chat_rank_icon_marginStart)
            // === level 部分 ===
            builder.setLevelIcon(chat.level, 0, layoutMarginStart)

            // 判斷是否有 rank
            val rankData = chat.rankData

            vh.monthRankMargin = levelIconSize + layoutMarginStart

            // === month rank 部分 ===
            rankData.month?.let { data ->
                val drawable = getRankDrawable(
                    data,
                    0,
                    -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics).toInt()
                )
                if (drawable != null) {
                    length = builder.length
                    builder.append(data.value)
                    val end = builder.length
                    builder.setMxImageSpan(drawable, length, end)
                    builder.setTouchChangeSpan(
                        {
                            // 1 is CHAT_SELECT_TYPE_RANK_MONTH; the popup is placed with
                            // monthRankMargin computed above.
                            selectRankData = ChatSelectData(position, chat, 1)
                            listener?.onRankClick(
                                position,
                                vh.itemView,
                                this@apply,
                                data.msg,
                                vh.monthRankMargin
                            )
                        },
                        ChatAdapterInitSubscribeViewHolderClosure1x2x1x2(builder, drawable, length, end, this@apply),
                        this@apply, length, end
                    )
                    builder.appendBlock(layoutMarginStart, 0)
                    curRankMarginStart = drawable.bounds.width() + layoutMarginStart
                    isAppendRankSpace = true
                }
            }

            vh.weekRankMargin = vh.monthRankMargin + curRankMarginStart

            // === week rank 部分 ===
            rankData.week?.let { data ->
                val drawable = getRankDrawable(
                    data,
                    0,
                    -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2f, Resources.getSystem().displayMetrics).toInt()
                )
                if (drawable != null) {
                    length = builder.length
                    builder.append(data.value)
                    val end = builder.length
                    builder.setMxImageSpan(drawable, length, end)
                    val onTouch = {
                        selectRankData = ChatSelectData(position, chat, 2)
                        listener?.onRankClick(
                            position,
                            vh.itemView,
                            this@apply,
                            data.msg,
                            vh.weekRankMargin
                        )
                        Unit
                    }
                    val onUnTouched =
                        ChatAdapterInitSubscribeViewHolderClosure1x2x2x2(builder, drawable, length, end, this@apply)
                    isAppendRankSpace = true
                    builder.setTouchChangeSpan(onTouch, onUnTouched, this@apply, length, end)
                    builder.appendBlock(layoutMarginStart, 0)
                }
            }
            // === 匹配斜線 marginStart ===
            if (!isAppendRankSpace) {
                val targetMargin =
                    context.resources.getDimensionPixelSize(R.dimen.sm_chat_content_margin_start) - layoutMarginStart
                builder.appendBlock(targetMargin, 0)
            }
            // === ”訂閱” 部分 === //
            val subscribe = context.getString(R.string.sm_beauty_room_subscriber)
            // nike name 部分
            val name = chat.getChatNameByCheckLevel()
            // Start of the name, reused below as the start of the subscribe suffix, so the space
            // before the word takes the suffix colour.
            var targetName = builder.length
            builder.append(name)
            val end = builder.length
            // === set name color ===
            builder.setForegroundColorSpan(chat.getChatNameColor(mContext, isDarkMode), targetName, end)
            targetName = builder.length
            builder.append(" ")
            builder.append(subscribe)
            // === set ”訂閱” color ===
            builder.setForegroundColorSpan(getColor(R.color.sm_color_ff00fb), targetName, builder.length)
            text = builder
            val gradientDrawable = GradientDrawable().apply {
                setColor(ContextCompat.getColor(mContext, R.color.sm_color_b3f7dfff)) // 獲取並設置顏色
                cornerRadius = mCornerRadius
            }
            background = gradientDrawable
        }
    }

    // 加入房間
    private fun initJoinViewHolder(vh: JoinViewHolder, position: Int, chat: Chat) {
        // Builds the join line as level icon, gap, name, a space and the join text, and colours
        // each part.
        vh.chatContent.apply {
            // 使用 SpannableStringBuilder
            val builder = SpannableStringBuilder()
            var end: Int
            val layoutMarginStart = context.resources.getDimensionPixelSize(R.dimen.sm_chat_rank_icon_marginStart)
            builder.setLevelIcon(chat.level, 0, layoutMarginStart)
            end = builder.length
            val name = chat.getChatNameByCheckLevel()
            builder.append(name)
            builder.append(" ")
            builder.append("進入直播間")

            // === 設置 level icon 與 nike name 字體樣式 ===
            end += name.length + 1
            // The name colour starts at 0, so it also covers the level placeholder and the gap,
            // which are drawn as images.
            builder.setForegroundColorSpan(chat.getChatNameColor(mContext, isDarkMode), 0, end)

            // === 設置 ”進入直播間” 字體樣式 ===
            val joinChatRoom = "進入直播間"
            val tempEnd = end + joinChatRoom.length
            builder.setForegroundColorSpan(getColor(R.color.sm_color_f00), end, tempEnd)

            text = builder
            val gradientDrawable = GradientDrawable().apply {
                setColor(ContextCompat.getColor(mContext, R.color.sm_color_b3f9d5af)) // 獲取並設置顏色
                cornerRadius = mCornerRadius
            }
            background = gradientDrawable
        }
    }

    // 貼圖
    private fun initStickerHolder(vh: StickerHolder, position: Int, chat: Chat) {
        // The top line reuses the normal layout logic but with no second frame; a sticker message
        // gives it an empty text, so it shows only the name and time.
        val isSticker = chat.message.isSticker()
        val rankData = chat.rankData
        val maxWidth = chatViewWidth -
                levelIconSize -
                vh.level.layoutParams.let { if (it is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(it) else 0 } -
                mContext.resources.getDimensionPixelSize(R.dimen.sm_chat_content_margin_start) -
                SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_chat_item_margin) * 2
        // 外層文字框
        setNormalContent(
            vh.level,
            vh.monthRank,
            vh.weekRank,
            vh.chatContent,
            null,
            vh,
            isSticker,
            chat,
            position,
            maxWidth
        )

        val sticker = chat.message.getSticker()
        // 内層貼圖
        vh.stickerBg.apply {
            setOnClickListener {
                listener?.let {
                    // A tap does nothing when the message has no parseable sticker.
                    val value = sticker?.code ?: return@setOnClickListener
                    it.onStickerClick(value)
                }
            }

            // 有 rank 或等級 99 時顯示底框，否則透明
            val color = when {
                rankData.month != null || rankData.week != null -> R.color.sm_color_b3e5deff
                chat.level == "99" -> R.color.sm_color_b3ffdede
                else -> null
            }
            if (color != null) {
                // A framed sticker uses the larger sticker dimensions; a bare sticker uses the
                // square image size, so the frame never looks clipped.
                layoutParams = ConstraintLayout.LayoutParams(
                    context.resources.getDimensionPixelSize(R.dimen.sm_chat_myself_sticker_width),
                    context.resources.getDimensionPixelSize(R.dimen.sm_chat_myself_sticker_height)
                )
                // 獲取並設置顏色
                background = GradientDrawable().apply {
                    setColor(ContextCompat.getColor(context, color))
                    cornerRadius = TypedValue.applyDimension(
                        TypedValue.COMPLEX_UNIT_DIP,
                        5f,
                        Resources.getSystem().displayMetrics
                    )
                }
            } else {
                layoutParams = ConstraintLayout.LayoutParams(
                    context.resources.getDimensionPixelSize(R.dimen.sm_chat_sticker_img_size),
                    context.resources.getDimensionPixelSize(R.dimen.sm_chat_sticker_img_size)
                )
                setBackgroundColor(Color.TRANSPARENT)
            }
            // add touch effect
            addTouchAlphaEffect(vh.sticker, 0.7f, 1.0f)
        }
        vh.sticker.apply {
            if (sticker != null) {
                // The lambda maps a position to the sticker now at that position, and getOrNull
                // returns null for a position that no longer exists.
                sticker.loadSticker(this, true, position, vh) {
                    dataList.getOrNull(it)?.message?.let { message -> message.getSticker() }
                }
            } else {
                // Clears the image left by the row this view was recycled from.
                setImageResource(0)
            }
        }
    }

    // 在線客服
    private fun initServiceHolder(vh: ServiceHolder, position: Int, chat: Chat) {
        // This budget subtracts the flow's start margin instead of the content margin dimension
        // used by the other rows.
        val isSticker = chat.message.isSticker()
        val maxWidth = chatViewWidth -
                levelIconSize -
                vh.level.layoutParams.let { if (it is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(it) else 0 } -
                vh.chatFlow.layoutParams.let { if (it is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(it) else 0 } -
                SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_chat_item_margin) * 2

        setNormalContent(
            vh.level,
            null, // 不需要 month ui
            null, // 不需要 week ui
            vh.chatContent,
            null,
            vh,
            isSticker,
            chat,
            position,
            maxWidth
        )

        vh.chatContent2.apply {
            setOnClickListener {
                // 防止快速點擊
                if (!vh.checkItemFastClick()) return@setOnClickListener
                listener?.let {
                    it.onRemoveSelect()
                    it.touchOutSide()
                }
            }
            // The frame's own padding is subtracted, so text wraps inside the rounded background.
            mMaxWidth = maxWidth - paddingStart - paddingEnd
            mChat = chat
            setOnChatContentListener(ChatAdapterInitServiceHolderClosure1x2(chat, this@ChatAdapter, vh))

            // Only service levels with a text message get the frame; in every other case it is
            // hidden and its old text and background are left as they were.
            val show = CHAT_LEVEL_SERVICE.contains(chat.level) && !isSticker

            if (show) {
                val linkColor = ContextCompat.getColor(
                    context,
                    if (isDarkMode) R.color.sm_color_255d89 else R.color.sm_color_1879bf
                )
                setText(
                    0, "", isDarkMode, "", chat.message,
                    ContextCompat.getColor(context, R.color.sm_color_0082DC), linkColor
                )

                background = GradientDrawable().apply {
                    val color = when {
                        isSticker -> R.color.sm_color_transparent
                        chat.level == "100" -> R.color.sm_color_b3ffedb2
                        chat.level == "99" -> R.color.sm_color_b3ffdede
                        else -> R.color.sm_color_transparent
                    }
                    setColor(ContextCompat.getColor(mContext, color)) // 獲取並設置顏色
                    cornerRadius = mCornerRadius
                }
            }

            visibility = if (show) View.VISIBLE else View.GONE
        }
    }

    /**
     * The current user's row shows no name; the level icon is hidden when the level has no entry
     * in levelMap.
     */
    private fun initMyselfNormalHolder(vh: MyselfNormalHolder, position: Int, chat: Chat) {
        vh.level.apply {
            visibility = View.GONE
            val resId = levelMap[chat.level]
            if (resId != null) {
                setImageResource(resId)
                visibility = View.VISIBLE
            }
        }
        val rankData = chat.rankData
        // month
        setRankView(vh.monthRank, position, rankData.month, CHAT_SELECT_TYPE_RANK_MONTH, chat, vh.itemView)
        // week
        setRankView(vh.weekRank, position, rankData.week, CHAT_SELECT_TYPE_RANK_WEEK, chat, vh.itemView)

        // 時間
        vh.time.apply {
            // In dark mode a black shadow offset 1.5 px downward keeps the light text readable; in
            // light mode the shadow is removed.
            setShadowLayer(
                if (isDarkMode) 1.5f else 0f,
                0f,
                if (isDarkMode) 1.5f else 0f,
                if (isDarkMode) ContextCompat.getColor(mContext, R.color.sm_color_black) else Color.TRANSPARENT
            )
            val builder = SpannableStringBuilder()
            val mySelf = context.getString(R.string.sm_myself) + " "
            builder.append(mySelf)
            builder.append(chat.displayChatTime)
            // The prefix keeps the view's title colour set below, while the time gets
            // timeTextColor and a smaller size.
            builder.setForegroundColorSpan(timeTextColor, mySelf.length, builder.length)
            // 使用 setAbsoluteSizeSpan 設定文字大小 size
            builder.setAbsoluteSizeSpan(
                context.resources.getDimensionPixelSize(R.dimen.sm_chat_item_date_text_size),
                mySelf.length,
                builder.length
            )
            text = builder
            setTextColor(myselftTitleColor)
        }
        // content
        val content = vh.chatContent
        // set constraint
        ConstraintSet().also {
            // Cloned and reapplied on each bind so a margin from changeScreenMode reaches rows
            // that were already created.
            it.clone(vh.parentLayout)
            it.setMargin(content.id, ConstraintSet.START, myselfMessageMarginStart)
            it.applyTo(vh.parentLayout)
        }

        content.apply {
            // A plain tint without ranks and a different tint when either rank is present,
            // matching the rank frame colour used for other users.
            val bgColor = when {
                rankData.month == null && rankData.week == null -> R.color.sm_color_b3d2ebff
                else -> R.color.sm_color_b3e5deff
            }
            val gradientDrawable = GradientDrawable().apply {
                setColor(ContextCompat.getColor(mContext, bgColor)) // 獲取並設置顏色
                cornerRadius = mCornerRadius
            }
            background = gradientDrawable
            setOnClickListener {
                // 防止快速點擊
                if (!vh.checkItemFastClick()) return@setOnClickListener
                listener?.let {
                    it.onRemoveSelect()
                    it.touchOutSide()
                }
            }
            // Example: 1080 px width, 120 px own margin, 2 x 12 px item margin, 2 x 10 px padding
            // and 0 px margin start gives 1080 - 120 - 24 - 20 = 916 px.
            val maxWidth = chatViewWidth -
                    // == 根據左右 padding 的距離
                    myselfMessageMarginStart -
                    (context.resources.getDimension(R.dimen.sm_chat_item_margin) * 2).toInt() -
                    paddingStart -
                    paddingEnd -
                    (content.layoutParams.let { if (it is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(it) else 0 })
            mMaxWidth = maxWidth
            mChat = chat
            setOnChatContentListener(ChatAdapterInitMyselfNormalHolderClosure3x4(chat, this@ChatAdapter, vh))
            val linkColor = ContextCompat.getColor(
                context,
                if (isDarkMode) R.color.sm_color_255d89 else R.color.sm_color_1879bf
            )
            setText(
                0, "", isDarkMode, "", chat.message,
                ContextCompat.getColor(context, R.color.sm_color_0082DC), linkColor
            )
        }
    }

    /**
     * Same top part as the user's own normal row; the sticker and its tinted frame take the place
     * of the text bubble.
     */
    private fun initMyselfStickerHolder(vh: MyselfStickerHolder, position: Int, chat: Chat) {
        // 顯示貼圖 ui 調整
        vh.level.apply {
            visibility = View.GONE
            val resId = levelMap[chat.level]
            if (resId != null) {
                setImageResource(resId)
                visibility = View.VISIBLE
            }
        }
        val rankData = chat.rankData
        // month
        setRankView(vh.monthRank, position, rankData.month, CHAT_SELECT_TYPE_RANK_MONTH, chat, vh.itemView)
        // week
        setRankView(vh.weekRank, position, rankData.week, CHAT_SELECT_TYPE_RANK_WEEK, chat, vh.itemView)

        // 時間
        vh.time.apply {
            setShadowLayer(
                if (isDarkMode) 1.5f else 0f,
                0f,
                if (isDarkMode) 1.5f else 0f,
                if (isDarkMode) ContextCompat.getColor(mContext, R.color.sm_color_black) else Color.TRANSPARENT
            )
            val builder = SpannableStringBuilder()
            val mySelf = context.getString(R.string.sm_myself) + " "
            builder.append(mySelf)
            builder.append(chat.displayChatTime)
            builder.setForegroundColorSpan(timeTextColor, mySelf.length, builder.length)
            // 使用 setAbsoluteSizeSpan 設定文字大小 size
            builder.setAbsoluteSizeSpan(
                context.resources.getDimensionPixelSize(R.dimen.sm_chat_item_date_text_size),
                mySelf.length,
                builder.length
            )
            text = builder
            setTextColor(myselftTitleColor)
        }
        // sticker
        val sticker = chat.message.getSticker()
        val stickerBg = vh.stickerBg

        // set constraint
        ConstraintSet().also {
            it.clone(vh.parentLayout)
            // The frame, not the image, gets the start margin, so the image moves with it.
            it.setMargin(stickerBg.id, ConstraintSet.START, myselfMessageMarginStart)
            it.applyTo(vh.parentLayout)
        }

        stickerBg.apply {
            val bgColor = when {
                rankData.month == null && rankData.week == null -> R.color.sm_color_b3d2ebff
                else -> R.color.sm_color_b3e5deff
            }
            val gradientDrawable = GradientDrawable().apply {
                setColor(ContextCompat.getColor(mContext, bgColor)) // 獲取並設置顏色
                cornerRadius = mCornerRadius
            }
            background = gradientDrawable
            setOnClickListener {
                listener?.let {
                    // The tap is ignored when the message has no parseable sticker.
                    val value = sticker?.code ?: return@setOnClickListener
                    it.onStickerClick(value)
                }
            }
            addTouchAlphaEffect(vh.sticker, 0.7f, 1.0f)
        }

        vh.sticker.apply {
            if (sticker != null) {
                sticker.loadSticker(this, true, position, vh) {
                    dataList.getOrNull(it)?.message?.let { message -> message.getSticker() }
                }
            } else {
                setImageResource(0)
            }
        }
    }

    // 遊戲結果
    @SuppressLint("PrivateResource")
    private fun initShowSlipHolder(vh: ShowSlipHolder, position: Int, chat: Chat) {
        // The budget here subtracts the content view's own start margin; isSticker is passed as
        // false because slip rows are never stickers.
        val maxWidth = chatViewWidth -
                levelIconSize -
                vh.level.layoutParams.let { if (it is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(it) else 0 } -
                vh.chatContent.layoutParams.let { if (it is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(it) else 0 } -
                SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_chat_item_margin) * 2
        // 外層文字框
        setNormalContent(
            vh.level,
            vh.monthRank,
            vh.weekRank,
            vh.chatContent,
            null,
            vh,
            false,
            chat,
            position,
            maxWidth
        )
        // 遊戲結果內容
        vh.chatContent2.apply {
            val gradientDrawable = GradientDrawable().apply {
                setColor(ContextCompat.getColor(context, R.color.sm_color_e3e3e3)) // 獲取並設置顏色
                cornerRadius = mCornerRadius
            }
            background = gradientDrawable
            // The top line shows name and time only, because setNormalContent blanks the message
            // for slip rows; the result goes into this second view.
            setShowSlipMsg(chat.message)
        }
    }

    // 遊戲結果
    @SuppressLint("PrivateResource")
    private fun initMyselfShowSlipHolder(vh: MySelfShowSlipHolder, position: Int, chat: Chat) {
        // 顯示遊戲結果 ui 調整
        vh.level.apply {
            // Mirrors the user's own normal row: level icon hidden when unknown, ranks set, and
            // the prefix plus time label.
            visibility = View.GONE
            val resId = levelMap[chat.level]
            if (resId != null) {
                setImageResource(resId)
                visibility = View.VISIBLE
            }
        }
        val rankData = chat.rankData
        // month
        setRankView(vh.monthRank, position, rankData.month, CHAT_SELECT_TYPE_RANK_MONTH, chat, vh.itemView)
        // week
        setRankView(vh.weekRank, position, rankData.week, CHAT_SELECT_TYPE_RANK_WEEK, chat, vh.itemView)

        // 時間
        vh.time.apply {
            setShadowLayer(
                if (isDarkMode) 1.5f else 0f,
                0f,
                if (isDarkMode) 1.5f else 0f,
                if (isDarkMode) ContextCompat.getColor(mContext, R.color.sm_color_black) else Color.TRANSPARENT
            )
            val builder = SpannableStringBuilder()
            val mySelf = context.getString(R.string.sm_myself) + " "
            builder.append(mySelf)
            builder.append(chat.displayChatTime)
            builder.setForegroundColorSpan(timeTextColor, mySelf.length, builder.length)
            // 使用 setAbsoluteSizeSpan 設定文字大小 size
            builder.setAbsoluteSizeSpan(
                context.resources.getDimensionPixelSize(R.dimen.sm_chat_item_date_text_size),
                mySelf.length,
                builder.length
            )
            text = builder
            setTextColor(myselftTitleColor)
        }
        // 外層文字框
        vh.chatContent.apply {
            val gradientDrawable = GradientDrawable().apply {
                setColor(ContextCompat.getColor(context, R.color.sm_color_e3e3e3)) // 獲取並設置顏色
                cornerRadius = mCornerRadius
            }
            background = gradientDrawable
            // The user's own slip row has no name line, so the result view is the only content.
            setShowSlipMsg(chat.message)
        }
    }

    /**
     * Announcements show the raw message with no icons, name or time.
     */
    private fun initAnnouncementHolder(vh: AnnouncementHolder, position: Int, chat: Chat) {
        vh.content.apply {
            val gradientDrawable = GradientDrawable().apply {
                setColor(ContextCompat.getColor(mContext, R.color.sm_color_b3ffedb2)) // 獲取並設置顏色
                cornerRadius = mCornerRadius
            }
            background = gradientDrawable
            val builder = SpannableStringBuilder()
            builder.append(chat.message)
            text = builder
        }
    }

    fun setChatClickListener(listener: ChatClickListener) {
        this.listener = listener
    }

    private fun ImageView.setLevelIcon(chat: Chat) {
        // A blocked user shows the block icon whatever the level; an unknown level gives a
        // transparent drawable so the old icon is cleared.
        val resId = if (chat.block) R.drawable.sm_chat_block_r else levelMap[chat.level]
        setImageDrawable(
            resId?.let {
                ContextCompat.getDrawable(mContext, it)
            } ?: ColorDrawable(Color.TRANSPARENT)
        )
    }

    /**
     * Always returns a drawable with square bounds of levelIconSize, because an image span needs
     * bounds to measure; an unknown level gets a transparent oval.
     */
    private fun getLevelIcon(level: String): Drawable {
        val resId = levelMap[level]
        return (resId?.let {
            ContextCompat.getDrawable(mContext, it)
        } ?: GradientDrawable().apply {
            setColor(Color.TRANSPARENT)
            shape = GradientDrawable.OVAL
        }).apply {
            setBounds(0, 0, levelIconSize, levelIconSize)
        }
    }

    // 加入 level icon 與其後的間距
    private fun SpannableStringBuilder.setLevelIcon(level: String, start: Int, blockSize: Int) {
        // The level string is the placeholder text the icon covers; callers pass start 0 on an
        // empty builder, so the span range equals the appended text.
        append(level)
        setMxImageSpan(getLevelIcon(level), start, level.length)
        appendBlock(blockSize, 0)
    }

    /**
     * Returns 0, a fully transparent colour, when lookup fails for any reason, including mContext
     * not being set yet.
     */
    internal fun getColor(id: Int): Int {
        return try {
            ContextCompat.getColor(mContext, id)
        } catch (e: Throwable) {
            0
        }
    }

    /**
     * 設定對話訊息文字框樣式
     *
     * @param[level] 等級 icon
     * @param[monthRank] 月 rank
     * @param[weekRank] 周 rank
     * @param[chatContent] 最上層文字框
     * @param[chatContent2] 最外層文字框，有 rank 時顯示訊息
     * @param[vh] view holder
     * @param[isSticker] 訊息是否為貼圖
     * */
    private fun setNormalContent(
        level: ImageFilterView,
        monthRank: ImageView?,
        weekRank: ImageView?,
        chatContent: ChatContentView,
        chatContent2: ChatContentView?,
        vh: RecyclerView.ViewHolder,
        isSticker: Boolean,
        chat: Chat,
        position: Int,
        maxWidth: Int
    ) {
        // Shared by normal, sticker, service and slip rows: it sets the level icon, the rank
        // icons, the top text with name and time, and the rank frame, which carries the message
        // instead of the top text whenever a rank shows.
        SmApp.logger.debug("Chat msg:" + chat.message + " isSticker:" + isSticker)
        // level icon
        level.apply {
            setLevelIcon(chat)
            // Listeners left from a recycled row are cleared before deciding whether this row's
            // icon is clickable.
            setOnClickListener(null)
            setOnTouchListener(null)

            // The user's own and service-level icons return here with no listeners, so they stay
            // inert.
            if (chat.md5 == getTalkData()?.self
                || chat.level in CHAT_LEVEL_SERVICE
            ) return@apply // 自己或客服等級不可點

            setOnClickListener {
                // Recorded before notifying so update can later follow this chat when rows shift.
                selectData = Pair(position, chat)
                listener?.let {
                    it.onLevelClick(position, vh.itemView, chat)
                    it.touchOutSide()
                }
            }
            touchChangeSetting(
                ChatAdapterSetNormalContentClosure1x2(this),
                ChatAdapterSetNormalContentClosure1x3(this)
            )
            // Resets the brightness that the touch handlers may have changed on a recycled view.
            setBrightness(1.0f)
        }

        // Starts 10 dp to the left (-30 px at density 3.0), and each visible rank adds its size
        // and start margin; with one 45 px rank and a 6 px margin the offset becomes 21 px.
        val userNameStartMargin =
            -TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10f, Resources.getSystem().displayMetrics).toInt()
        val rankData = chat.rankData
        var userNameStartMargin2 = userNameStartMargin
        // check need show rank
        var showRank = false

        /** rank shared size */
        val rankSize = mContext.resources.getDimensionPixelSize(R.dimen.sm_send_gift_rank_icon_size)
        monthRank?.apply {
            setRankView(this, position, rankData.month, CHAT_SELECT_TYPE_RANK_MONTH, chat, vh.itemView)
            if (visibility == View.VISIBLE) {
                showRank = true
                userNameStartMargin2 += rankSize + layoutParams.let { if (it is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(it) else 0 }
            }
        }
        weekRank?.apply {
            setRankView(this, position, rankData.week, CHAT_SELECT_TYPE_RANK_WEEK, chat, vh.itemView)
            if (visibility == View.VISIBLE) {
                showRank = true
                userNameStartMargin2 += rankSize + layoutParams.let { if (it is ViewGroup.MarginLayoutParams) MarginLayoutParamsCompat.getMarginStart(it) else 0 }
            }
        }

        val userName = chat.getChatNameByCheckLevel()

        chatContent.apply {
            setOnClickListener {
                // 防止快速點擊
                if (!vh.checkItemFastClick()) return@setOnClickListener
                listener?.let {
                    it.onRemoveSelect()
                    it.touchOutSide()
                }
            }
            setTextColor(msgDefaultColor)
            setShadowLayer(
                if (isDarkMode) 1.5f else 0f,
                0f,
                if (isDarkMode) 1.5f else 0f,
                if (isDarkMode) ContextCompat.getColor(mContext, R.color.sm_color_black) else Color.TRANSPARENT
            )
            // The top view gets the full budget because it has no padded frame of its own.
            mMaxWidth = maxWidth
            mChat = chat
            // 空字串的原因：因為最上層文字框 show rank，就不需要顯示文字
            val message = if (chat.level in CHAT_LEVEL_CLIENT && !isSticker && !showRank
                && chat.itemViewType != CHAT_VIEW_TYPE_SHOW_SLIP
            ) {
                chat.message
            } else {
                ""
            }
            setOnChatContentListener(ChatAdapterSetNormalContentClosure4x2(chat, this@ChatAdapter, vh))
            val linkColor = ContextCompat.getColor(
                context,
                if (isDarkMode) R.color.sm_color_7dc9ff else R.color.sm_color_1879bf
            )
            setText(
                userNameStartMargin2, userName, isDarkMode, chat.displayChatTime, message,
                ContextCompat.getColor(
                    context, if (isDarkMode) R.color.sm_color_47b3ff else R.color.sm_color_0095ff
                ), linkColor
            )

        }
        chatContent2?.apply {
            // Hidden first so a recycled row that had ranks does not keep its frame.
            visibility = View.GONE
            if (showRank) {
                // 顯示 rank 外層文字框 ui
                visibility = View.VISIBLE
                val gradientDrawable = GradientDrawable().apply {
                    setColor(ContextCompat.getColor(context, R.color.sm_color_b3e5deff)) // 獲取並設置顏色
                    cornerRadius = mCornerRadius
                }
                background = gradientDrawable
                setOnClickListener {
                    // 防止快速點擊
                    if (!vh.checkItemFastClick()) return@setOnClickListener
                    listener?.let {
                        it.onRemoveSelect()
                        it.touchOutSide()
                    }
                }
                setTextColor(ContextCompat.getColor(context, R.color.sm_color_black))
                // The frame's padding is subtracted so text wraps inside the rounded background.
                mMaxWidth = maxWidth - paddingStart - paddingEnd
                mChat = chat
                // Unlike the top view, the frame ignores showRank, since it is only shown when a
                // rank exists.
                val message = if (chat.level in CHAT_LEVEL_CLIENT && !isSticker) chat.message else ""
                setOnChatContentListener(ChatAdapterSetNormalContentClosure5x3(chat, this@ChatAdapter, vh))
                val linkColor = ContextCompat.getColor(
                    context, if (isDarkMode) R.color.sm_color_255d89 else R.color.sm_color_1879bf
                )
                setText(
                    0, "", false, "", message,
                    ContextCompat.getColor(context, R.color.sm_color_0095ff), linkColor
                )
            }
        }
    }

    /**
     * When one target is 0, both axes use the other target's ratio; example: a 100x50 bitmap with
     * th 75 and tw 0 scales by 1.5 to 150x75.
     */
    private fun scale(bitmap: Bitmap, tw: Float = 0f, th: Float = 0f): Bitmap {
        val matrix = Matrix().apply {
            setScale(if (tw == 0f) th / bitmap.height else tw / bitmap.width,
                if (th == 0f) tw / bitmap.width else th / bitmap.height)
        }
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
    }

    private fun Drawable.scale(tw: Float = 0f, th: Float = 0f): Drawable {
        // Goes through a bitmap so any drawable can be resized; bounds are set to the new
        // intrinsic size because image spans measure by bounds.
        return BitmapDrawable(mContext.resources, scale(toBitmap(), tw, th)).apply {
            setBounds(0, 0, intrinsicWidth, intrinsicHeight)
        }
    }

    /** client 和 server 屬性 rank */
    private fun setRankView(
        view: ImageView,
        position: Int,
        rankData: Chat.RankData.Data?,
        type: Int,
        chat: Chat,
        itemView: View
    ) {
        view.apply {
            // Hidden first, so a null rank leaves the view hidden on a recycled row.
            visibility = View.GONE
            rankData ?: return
            setImageResource(rankData.icon)
            setOnClickListener {
                selectRankData = ChatSelectData(position, chat, type)
                // A rank tapped as a separate view reports a 0 margin offset, unlike the
                // span-based ranks, which pass their computed offsets.
                listener?.onRankClick(position, itemView, view, rankData.msg, 0)
            }
            visibility = View.VISIBLE
        }
    }

    private fun getRankDrawable(rankData: Chat.RankData.Data, marginStart: Int, marginTop: Int): Drawable? {
        // 獲取 rankValue 檢查 rank1~10
        val rankValue = rankData.value.split("_").getOrNull(1) ?: return null
        return when (rankValue) {
            "1", "2", "3" -> {
                val drawable = ContextCompat.getDrawable(mContext, rankData.icon) ?: return null
                val rankSize = mContext.resources.getDimensionPixelSize(R.dimen.sm_send_gift_rank_icon_size)
                // Ranks 1 to 3 keep their aspect ratio at a width of rankSize; example: rankSize
                // 45 and a 60x80 icon give a factor of 0.75, so the bounds are 45 wide and 60
                // high.
                val rank1Size = (rankSize / drawable.intrinsicWidth.toFloat())
                drawable.apply {
                    setBounds(
                        marginStart,
                        marginTop,
                        marginStart + rankSize,
                        marginTop + (rank1Size * drawable.intrinsicHeight).toInt()
                    )
                }
            }

            "4", "5", "6", "7", "8", "9", "10" -> {
                val rankSize = mContext.resources.getDimensionPixelSize(R.dimen.sm_send_gift_rank_icon_size)
                val drawable = ContextCompat.getDrawable(mContext, rankData.icon) ?: return null
                // Ranks 4 to 10 are wrapped so the icon is drawn into a square of rankSize,
                // whatever its own shape.
                val layerDrawable = LayerDrawable(arrayOf(drawable)).apply {
                    setBounds(
                        marginStart,
                        marginTop,
                        marginStart + rankSize,
                        marginTop + rankSize
                    )
                }
                layerDrawable
            }

            else -> null
        }
    }

    // 以透明圖塊補上間距
    private fun SpannableStringBuilder.appendBlock(width: Int, height: Int) {
        // One space covered by a transparent drawable of the given width and zero height acts as a
        // fixed pixel gap that does not depend on font size.
        val bStart = length
        val bEnd = length + 1
        append(" ")
        val blockDrawable = ColorDrawable(Color.TRANSPARENT).apply {
            setBounds(0, 0, width, height)
        }
        setMxImageSpan(blockDrawable, bStart, bEnd)
    }

    /**
     * Only sets the flag; anything buffered in tempList stays there until a later update runs
     * while not stopped.
     */
    fun updateStopStatus(isStop: Boolean) {
        this.isStop = isStop
    }

    fun tempListIsEmpty(): Boolean {
        return tempList.isEmpty()
    }

    // 由暫停轉為繼續時，補上暫存的訊息
    fun updateStopAndUpdate(isStop: Boolean, function: () -> Unit) {
        // Only a change from stopped to running flushes the buffer, through an empty update that
        // merges tempList; that flush still needs talkData.
        val isResume = this.isStop && !isStop
        this.isStop = isStop
        if (isResume) {
            update(ArrayList<Chat>(), false, function)
        }
    }

    /**
     * Each talk is converted on its own, so one malformed entry is logged and skipped without
     * losing the rest of the batch.
     */
    fun update(talkResp: WsData.TalkData, function: () -> Unit) {
        val chatList = ArrayList<Chat>()
        for (talk in talkResp.data) {
            try {
                chatList.add(talk.toChat())
            } catch (e: Throwable) {
                SmApp.logger.error("updateTalkData Error: {}", e)
            }
        }
        update(chatList, false, function)
    }

    fun update(chat: Chat, checkGiftMsg: Boolean, function: () -> Unit) {
        update(listOf(chat), checkGiftMsg, function)
    }

    /**
     * The public overloads require talkData; only doSubscribe bypasses that check.
     */
    fun update(chats: List<Chat>, checkGiftMsg: Boolean, function: () -> Unit) {
        update(chats, checkGiftMsg, true, function)
    }

    /**
     * 核心更新函數
     * @param checkTalkData 是否要求已有 talkData
     */
    private fun update(
        chats: List<Chat>,
        checkGiftMsg: Boolean,
        checkTalkData: Boolean,
        function: () -> Unit
    ) {
        if (checkTalkData && talkData == null) {
            SmApp.logger.warn("update fail: without talkData")
            return
        }

        // Drops repeats before any side effect, so gift parsing and danmaku never see a chat
        // twice.
        val chatList = checkRepeatData(chats)

        // 1. 處理贈禮訊息
        if (checkGiftMsg) listener?.doGiftMsgParse(chatList)

        // 2. 彈幕處理
        if (chatList.isNotEmpty()) dmkHelper?.let { helper ->
            chatList.forEach { helper.sendDanmku(it) }
        }

        // 3. 停止模式處理
        if (isStop && chatList.isNotEmpty()) {
            // While stopped the batch is only buffered: nothing is shown, the selection is not
            // synced and the callback is not run, although the danmaku were already sent.
            tempList.addAll(chatList)
            return
        }

        // 4. 更新 UI 列表
        val oldSize = dataList.size - 1
        if (!isStop && (chatList.isNotEmpty() || tempList.isNotEmpty())) {
            // Buffered chats go in before the new batch because they arrived earlier.
            dataList.addAll(tempList)
            tempList.clear()
            dataList.addAll(chatList)

            notifyDataSetChanged()
        }

        // 5. 同步選中狀態 (Rank/Level)
        synchronized(selectData) {
            synchronized(selectRankData) {
                val newSize = dataList.size - 1
                var hasSelect = false

                var hasRank = false

                // Example: a selection on row 9 of 10 with 3 rows appended keeps index 9, but
                // because it was the last row and the list grew, the listener is still told again.
                dataList.forEachIndexed { index, chat ->
                    if (selectData.second == chat) {
                        // 更新選取位置與監聽
                        if (selectData.first != index || (selectData.first == oldSize && oldSize < newSize)) {
                            selectData = Pair(index, chat)
                            listener?.onLevelClick(index, chat)
                        }

                        hasSelect = true
                    }

                    if (selectRankData.chat == chat) {
                        // 更新選取位置與監聽
                        if (selectRankData.position != index || (selectRankData.position == oldSize && oldSize < newSize)) {
                            selectRankData = ChatSelectData(index, chat, selectRankData.type)
                            listener?.onRankClick(index, selectRankData.type)
                        }
                        hasRank = true
                    }
                }

                // 6. 自動重置選單
                if (!hasSelect) listener?.onRemoveSelect()
                if (!hasRank) listener?.onRemoveRankSelect()
            }
        }
        // The callback is skipped while stopped unless the batch is empty, and also skipped when
        // the early return for a missing talkData is taken.
        if (!isStop || chatList.isEmpty()) function()
    }

    private fun checkRepeatData(chats: List<Chat>): List<Chat> {
        // 過濾與現有訊息或本次已加入訊息重複者
        val chatList = LimitedList<Chat>()
        val addedList = mutableListOf<Chat>()
        val tempList2 = mutableListOf<Chat>().apply {
            addAll(dataList)
            addAll(tempList)
        }
        for (chat in chats) {
            // 這三種類別需檢查本次批次內是否重複
            val itemType = chat.itemViewType
            var add: Boolean
            // Only NORMAL, SUBSCRIBE and SERVICE are checked for duplicates inside the same batch;
            // every type is checked against dataList and tempList.
            if (itemType == CHAT_VIEW_TYPE_NORMAL || itemType == CHAT_VIEW_TYPE_SUBSCRIBE || itemType == CHAT_VIEW_TYPE_SERVICE) {
                add = true
                for (msg in addedList) {
                    if (chat.isSameMsg(msg)) {
                        add = false
                        break
                    }
                }
                if (!add) continue
            } else {
                add = true
            }

            // 檢查該訊息是否與歷史訊息或 tempList 重複
            for (msg2 in tempList2) {
                if (chat.isSameMsg(msg2)) {
                    add = false
                    break
                }
            }
            if (add) {
                addedList.add(chat)
                chatList.add(chat)
            }
        }

        return chatList
    }

    /**
     * Full reset for a new room; clean differs by keeping talkData, the stop flag and the ban and
     * block sets.
     */
    fun resetAdapter() {
        talkData = null
        isStop = false
        tempList.clear()
        dataList.clear()
        banSet.clear()
        blockSet.clear()
        listener?.onRemoveSelect()
        listener?.onRemoveRankSelect()
        notifyDataSetChanged()
    }

    /**
     * Empties the rows and buffer but keeps the user, stop state and ban and block sets.
     */
    fun clean() {
        dataList.clear()
        tempList.clear()
        listener?.onRemoveSelect()
        listener?.onRemoveRankSelect()
        notifyDataSetChanged()
    }

    @SuppressLint("NotifyDataSetChanged")
    fun block(md5: String, block: Boolean = true) {
        if (block) blockSet.add(md5) else blockSet.remove(md5)
        synchronized(dataList) {
            dataList.filter { it.md5 == md5 }.forEach { chat ->
                chat.block = block
            }
        }
        synchronized(tempList) {
            tempList.filter { it.md5 == md5 }.forEach { chat ->
                chat.block = block
            }
        }
        notifyDataSetChanged()
    }

    fun doSubscribe(date: Date, function: () -> Unit) {
        // Missing account info gives an empty name and level, and the chat is still added.
        val nickName: String = SmCache.accountInfo?.nickName ?: ""
        val level: String = SmCache.accountInfo?.level?.toString() ?: ""
        val t = sdf.format(date)
        val mark = date.time
        val ut: List<String> = SmCache.getUT()
        // checkTalkData is false, so this locally built chat is shown even before talkData has
        // arrived.
        update(
            listOf(Chat(3, "1", nickName, level, "", t, mark, ut)),
            false,
            false,
            function
        )
    }

    fun isBlock(md5: String): Boolean {
        return blockSet.contains(md5)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun ban(updateTEvent: UpdateTEvent, afterNotify: () -> Unit) {
        // The ban set grows by the event's list, then the affected rows are removed from both
        // lists.
        updateTEvent.limit?.let {
            banSet.addAll(it)
        }

        synchronized(dataList) {
            // Banned users' chats are dropped unless their type is 2 or 8; the tempList filter
            // below is the same rule written as a negation.
            dataList.filter { !banSet.contains(it.md5) || it.type == 2 || it.type == 8 }
                .also { newList ->
                    dataList.clear()
                    dataList.addAll(newList)
                }
        }
        synchronized(tempList) {
            tempList.filter { !(banSet.contains(it.md5) && it.type != 2 && it.type != 8) }
                .also { newList ->
                    tempList.clear()
                    tempList.addAll(newList)
                }
        }
        notifyDataSetChanged()

        // After filtering, the set keeps only the current user's md5 if that user is banned, and
        // is otherwise emptied; with no talkData the lookup is on null and the set is emptied.
        if (banSet.contains(talkData?.self)) {
            banSet.clear()
            talkData?.self?.let {
                banSet.add(it)
            }
        } else {
            banSet.clear()
        }
        // An empty update runs the selection sync for rows that were removed and then calls
        // afterNotify, which also runs while stopped because the batch is empty.
        update(emptyList<Chat>(), true, afterNotify)
    }

    /**
     * Only clears the current user's own entry; rows already removed by ban do not come back.
     */
    fun unBan(updateTEvent: UpdateTEvent) {
        banSet.remove(updateTEvent.self)
    }

    fun clearSelectData() {
        synchronized(selectData) {
            selectData = Pair(-1, null)
        }
    }

    fun clearSelectRankData() {
        synchronized(selectRankData) {
            selectRankData = ChatSelectData()
        }
    }

    fun touchOutSide() {
        listener?.touchOutSide()
    }

    fun onRemoveSelect() {
        listener?.onRemoveSelect()
    }

    fun onRemoveRankSelect() {
        listener?.onRemoveRankSelect()
    }

    fun clearBlock() {
        // Only chats whose md5 is in the set are reset, so the set is cleared after the loop, not
        // before.
        blockSet.forEach {
            dataList.filter { item -> item.md5 == it }.forEach { chat ->
                chat.block = false
            }
            tempList.filter { item -> item.md5 == it }.forEach { chat ->
                chat.block = false
            }
        }
        blockSet.clear()
        notifyDataSetChanged()
    }

    /** 判斷更新的項目 */
    internal fun checkAndNotifyItemChanged(chat: Chat) {
        // indexOf uses the chat's equals and returns -1 when the chat is gone, so nothing is
        // notified then.
        val index = dataList.indexOf(chat)
        if (index > -1 && index < dataList.size) {
            notifyItemChanged(index)
        }
    }

    /**
     * A tap within 800 ms of the previous one on the same item view makes this return false, and
     * callers drop that tap.
     */
    internal fun RecyclerView.ViewHolder.checkItemFastClick() =
        with(ClickUtil) { itemView.checkFastClickByView(800L) }

    /**
     * Gives the listener classes access to the guard without the member-extension receiver.
     */
    @JvmName("checkItemFastClickOf")
    internal fun checkItemFastClick(holder: RecyclerView.ViewHolder) = holder.checkItemFastClick()

    /**
     * Rebuilds the message with a space and carriage return around each emoji or at match, in
     * order of start position, and copies the plain text between matches.
     */
    private fun checkAndChangeMessage(message: String): String {
        val msg = StringBuffer()
        val listTemp = mutableListOf<MatchPosition>().apply {
            addAll(indexParseByEmoji(emojiAll, message))
            addAll(indexParseByAt(message))
        }
        var index = 0
        // 依起始位置排序
        listTemp.sortedWith(ChatAdapterCheckAndChangeMessageInlinedSortedByClosure<MatchPosition>()).forEach { data ->
            if (!msg.endsWith(" \r")) {
                msg.append(" \r")
            }
            // A match that starts before the current index overlaps the previous one, so no plain
            // text is copied for it.
            if (data.start > index && index >= 0) {
                msg.append(message.substring(index, data.start)).append(" \r")
            }
            msg.append(data.at)
            msg.append(data.emoji)
            msg.append(" \r")

            index = data.end
        }
        // Text after the last match is copied once; a message with no matches comes back
        // unchanged.
        if (index < message.length) {
            if (!msg.endsWith(" \r")) {
                msg.append(" \r")
            }
            msg.append(message.substring(index))
        }
        // 移除開頭多餘的 " \r"
        return if (msg.startsWith(" \r")) msg.drop(2).toString() else msg.toString()
    }

    fun isShowing(chat: Chat): Boolean {
        // Checks the buffer and the shown rows with isSameMsg, not equals, like the dedup in
        // update.
        for (item in tempList) {
            if (chat.isSameMsg(item)) {
                return true
            }
        }
        for (item in dataList) {
            if (chat.isSameMsg(item)) {
                return true
            }
        }
        return false
    }

    fun getLastNoMyMsg(): Chat? {
        // A copy, so removing skipped chats does not touch the real lists; the buffered chats go
        // last because they are newest.
        val chatList = mutableListOf<Chat>()
        chatList.apply {
            addAll(dataList)
            addAll(tempList)
        }
        // The list is scanned from the end; the user's own normal messages, announcements and
        // subscribes are skipped.
        while (chatList.isNotEmpty()) {
            val chat = chatList.lastOrNull() ?: return null
            val type = chat.itemViewType
            // The user's own NORMAL chats are skipped, including their stickers, since those keep
            // type NORMAL; the user's own service or slip chats are returned.
            if ((chat.md5 == talkData?.self && CHAT_VIEW_TYPE_NORMAL == type)
                || CHAT_VIEW_TYPE_ANNOUNCEMENT == type
                || CHAT_VIEW_TYPE_SUBSCRIBE == type
            ) { // 略過自己的一般訊息、公告與訂閱訊息
                chatList.remove(chat)
            } else {
                return chat
            }
        }
        return null
    }

    /**
     * ChatClickListener
     * */
    interface ChatClickListener {
        /**
         * Also used for at-mention taps, which pass the mentioned name.
         */
        fun onNameClick(code: String)

        /**
         * Sent on a user tap of a level icon, with the row view for placing a popup.
         */
        fun onLevelClick(position: Int, itemView: View, chat: Chat)

        /** 選取項目位置變動時通知 */
        fun onLevelClick(position: Int, chat: Chat) {}

        /**
         * Receives the sticker's code from the sticker frame or from a sticker inside message
         * text.
         */
        fun onStickerClick(code: String)

        /**
         * Sent by update when a selected rank row has moved, so an open popup can follow it.
         */
        fun onRankClick(position: Int, rankType: Int)
        /**
         * Sent on a tap; marginStart is the icon's x offset inside a span line, or 0 for a
         * separate rank view.
         */
        fun onRankClick(position: Int, itemView: View, target: View, msg: String, marginStart: Int)
        fun touchOutSide()

        fun onRemoveSelect()
        fun onRemoveRankSelect()

        /**
         * Given the deduped batch only when update is called with checkGiftMsg true.
         */
        fun doGiftMsgParse(data: List<Chat>)
        fun onGiftClick(data: Chat)
    }

    /**
     * Optional; when set, every deduped chat is sent to it, even while the adapter is stopped.
     */
    private var dmkHelper: DanmakuHelper? = null
    fun setDanmakuHelper(dmkHelper: DanmakuHelper) {
        this.dmkHelper = dmkHelper
    }

    /** 一般對話訊息 */
    class NormalViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Tapped to select a user unless the chat is the current user's or at a service level.
         */
        val level: ImageFilterView = itemView.findViewById(R.id.sm_iv_chat_level)

        val monthRank: AppCompatImageView = itemView.findViewById(R.id.sm_iv_month_rank)

        val weekRank: AppCompatImageView = itemView.findViewById(R.id.sm_iv_week_rank)

        val chatContent: ChatContentView = itemView.findViewById(R.id.sm_chat_content)

        /**
         * Shown only when a rank is visible, and then carries the message in a tinted frame.
         */
        val chatContent2: ChatContentView = itemView.findViewById(R.id.sm_chat_content2)
    }

    /** 贈禮專用 */
    class DonateViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** 贈禮資訊 */
        val giftMsg: GiftMsgView = itemView.findViewById(R.id.sm_gift_msg)

        /** 贈禮 rank month margin，用於定位彈跳視窗位置 */
        var monthRankMargin = 0

        /** 贈禮 rank week margin，用於定位彈跳視窗位置 */
        var weekRankMargin = 0
    }

    /** 贊助訂閱專用 */
    class SubscribeViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** 訂閱資訊 */
        val chatContent: TextView = itemView.findViewById(R.id.sm_tv_chat_content)

        /** 贊助訂閱 rank month margin，點擊 rank 來定位彈跳視窗位置 */
        var monthRankMargin = 0

        /** 贊助訂閱 rank week margin，點擊 rank 來定位彈跳視窗位置 */
        var weekRankMargin = 0
    }

    /** 加入房間專用 */
    class JoinViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** 加入房間資訊 */
        val chatContent: TextView = itemView.findViewById(R.id.sm_tv_chat_content)
    }

    /** 貼圖專用 */
    class StickerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** 等級 */
        val level: ImageFilterView = itemView.findViewById(R.id.sm_iv_chat_level)

        /** 月 rank */
        val monthRank: AppCompatImageView = itemView.findViewById(R.id.sm_iv_month_rank)

        /** 周 rank */
        val weekRank: AppCompatImageView = itemView.findViewById(R.id.sm_iv_week_rank)

        /** 對話訊息 */
        val chatContent: ChatContentView = itemView.findViewById(R.id.sm_chat_content)

        /** 置底貼圖 */
        val stickerBg: View = itemView.findViewById(R.id.sm_iv_chat_sticker_bg)

        /** 貼圖 */
        val sticker: ImageView = itemView.findViewById(R.id.sm_iv_chat_sticker)
    }

    /** 在線客服專用 */
    class ServiceHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** 等級 */
        val level: ImageFilterView = itemView.findViewById(R.id.sm_iv_chat_level)

        /** 對話訊息 */
        val chatContent: ChatContentView = itemView.findViewById(R.id.sm_chat_content)

        /** 在線客服外框 */
        val chatContent2: ChatContentView = itemView.findViewById(R.id.sm_chat_content2)

        /** ConstraintLayout */
        val parentLayout: ConstraintLayout = itemView.findViewById(R.id.sm_sl_item_chat)

        /** 在線客服 flow */
        val chatFlow: Flow = itemView.findViewById(R.id.sm_chat_flow)
    }

    /** 公告專用 */
    class AnnouncementHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** 公告內容 */
        val content: TextView = itemView.findViewById(R.id.sm_tv_content)
    }

    /** 自己對話訊息MSG使用 */
    class MyselfNormalHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** 等級 */
        val level: AppCompatImageView = itemView.findViewById(R.id.sm_iv_chat_level)

        /** 月 rank */
        val monthRank: AppCompatImageView = itemView.findViewById(R.id.sm_iv_month_rank)

        /** 周 rank */
        val weekRank: AppCompatImageView = itemView.findViewById(R.id.sm_iv_week_rank)

        /** 時間 */
        val time: TextView = itemView.findViewById(R.id.sm_tv_chat_time)

        /** 對話訊息 */
        val chatContent: ChatContentView = itemView.findViewById(R.id.sm_chat_content)

        /** ConstraintLayout */
        val parentLayout: ConstraintLayout = itemView.findViewById(R.id.sm_sl_item_chat)
    }

    /** 我的貼圖 */
    class MyselfStickerHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** 等級 */
        val level: AppCompatImageView = itemView.findViewById(R.id.sm_iv_chat_level)

        /** 月 rank */
        val monthRank: AppCompatImageView = itemView.findViewById(R.id.sm_iv_month_rank)

        /** 周 rank */
        val weekRank: AppCompatImageView = itemView.findViewById(R.id.sm_iv_week_rank)

        /** 時間 */
        val time: TextView = itemView.findViewById(R.id.sm_tv_chat_time)

        /** 置底貼圖 */
        val stickerBg: View = itemView.findViewById(R.id.sm_iv_chat_sticker_bg)

        /** 貼圖 */
        val sticker: ImageView = itemView.findViewById(R.id.sm_iv_chat_sticker)

        /** ConstraintLayout */
        val parentLayout: ConstraintLayout = itemView.findViewById(R.id.sm_sl_item_chat)
    }

    // 遊戲結果
    class ShowSlipHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** 等級 */
        val level: ImageFilterView = itemView.findViewById(R.id.sm_iv_chat_level)

        /** 月 rank */
        val monthRank: AppCompatImageView = itemView.findViewById(R.id.sm_iv_month_rank)

        /** 周 rank */
        val weekRank: AppCompatImageView = itemView.findViewById(R.id.sm_iv_week_rank)

        /** 對話訊息 */
        val chatContent: ChatContentView = itemView.findViewById(R.id.sm_chat_content)

        /** 遊戲結果 */
        val chatContent2: ChatShowSlipView = itemView.findViewById(R.id.sm_chat_content2)
    }

    // 遊戲結果
    class MySelfShowSlipHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /** 等級 */
        val level: AppCompatImageView = itemView.findViewById(R.id.sm_iv_chat_level)

        /** 月 rank */
        val monthRank: AppCompatImageView = itemView.findViewById(R.id.sm_iv_month_rank)

        /** 周 rank */
        val weekRank: AppCompatImageView = itemView.findViewById(R.id.sm_iv_week_rank)

        /** 時間 */
        val time: TextView = itemView.findViewById(R.id.sm_tv_chat_time)

        /** 遊戲結果 */
        val chatContent: ChatShowSlipView = itemView.findViewById(R.id.sm_chat_content)
    }

}
