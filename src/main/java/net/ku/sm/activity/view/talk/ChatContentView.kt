/*
 * Lays out one chat message as a row of small text views inside a ConstraintLayout, arranged by a
 * lazily created Flow helper. setText first turns the sender name, the time and the message into a
 * list of measured pieces: plain words, emoji stickers and @ mentions found by the index parsers.
 * It then packs those pieces greedily into lines no wider than mMaxWidth, and each line gets its
 * own AppCompatTextView through saveText. Finished views are queued in viewList and are added to
 * the layout and to the Flow's referenced ids only at the end. Colour, size and shadow settings
 * are kept in fields so every view made by getNewTextView picks them up, and the setters also
 * restyle views already shown.
 */
package net.ku.sm.activity.view.talk

import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.drawable.ColorDrawable
import android.text.SpannableStringBuilder
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.TextView

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.children

import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.data.SmCache
import net.ku.sm.data.Sticker
import net.ku.sm.data.bean.Chat
import net.ku.sm.data.emojiAll
import net.ku.sm.data.emojiMap
import net.ku.sm.data.putAndGetEmojiMap
import net.ku.sm.ui.span.setAbsoluteSizeSpan
import net.ku.sm.ui.span.setAtForegroundSpan
import net.ku.sm.ui.span.setForegroundColorSpan
import net.ku.sm.ui.span.setMxImageSpan
import net.ku.sm.ui.span.setTouchChangeSpan
import net.ku.sm.util.extensions.touchChangeSetting

class ChatContentView : ConstraintLayout {

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        // The 30dp default uses the system display metrics, not this view's context; the
        // chatLineHeight attribute below can replace it.
        mLineHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 30f, Resources.getSystem().displayMetrics
        ).toInt()
        mTextColor = ContextCompat.getColor(context, R.color.sm_color_white)
        mTextSize = context.resources.getDimension(R.dimen.sm_chat_item_text_size)
        // Read from the application context's resources rather than the view's context.
        emojiImgSize = SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_chat_emoji_img_size)
        // Makes the Flow the only child before any text is set; it does not depend on the
        // attributes read below.
        rest()
        // XML attributes override the defaults just computed; an absent attribute keeps the
        // default passed as the fallback.
        context.theme.obtainStyledAttributes(
            attrs, R.styleable.ChatContentView, 0, 0
        ).apply {
            mLineHeight = getDimensionPixelSize(R.styleable.ChatContentView_chatLineHeight, mLineHeight)
            mTextSize = getDimension(R.styleable.ChatContentView_chatTextSize, mTextSize)
            mTextColor = getColor(R.styleable.ChatContentView_chatTextColor, mTextColor)
        }
    }

    /**
     * Side length in pixels of every emoji image span, and the width charged for an emoji when
     * lines are packed.
     */
    internal val emojiImgSize: Int

    /**
     * Created on first use by the initializer object; the first access happens in rest() during
     * construction.
     */
    private val mFlow: Flow by lazy(ChatContentViewMFlowClosure2(this))

    /**
     * Defaults for each new line view; changing mLineHeight or mTextSize affects only views made
     * afterwards.
     */
    private var mLineHeight: Int
    private var mTextSize: Float
    private var mTextColor: Int

    /**
     * Usable line width in pixels, without padding, that setText compares running widths against.
     * The setter also caps the layout's own max width with the current padding added, e.g. 300
     * with 12 px on each side gives 324. Padding changed later is not counted until this is set
     * again.
     */
    var mMaxWidth: Int = 0
        set(width) {
            field = width
            setMaxWidth(width + this.paddingStart + this.paddingEnd)
        }

    /**
     * When null, the sender name is packed as a plain word (type 2) with no colour or click span;
     * when set, the name gets the chat's colour and a touch span.
     */
    var mChat: Chat? = null
    /**
     * Shadow values stored by setShadowLayer and applied to each new line view; all zero until it
     * is called.
     */
    private var mShadowRadius: Float = 0f
    private var mShadowDX: Float = 0f
    private var mShadowDY: Float = 0f
    private var mShadowColor: Int = 0
    /**
     * Clears the referenced ids before re-adding the Flow so the helper keeps no ids of views just
     * removed; afterwards the Flow is the only child, which is the state setText checks for.
     */
    private fun rest() {
        removeAllViews()
        mFlow.referencedIds = intArrayOf()
        addView(mFlow)
    }

    private fun getNewTextView(): AppCompatTextView {
        val newTv = AppCompatTextView(context)
        // Flow references views by id, so each line view needs one; here it comes from the view's
        // hash code.
        newTv.id = newTv.hashCode()
        newTv.layoutParams = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        )
        newTv.gravity = Gravity.CENTER_VERTICAL
        newTv.minHeight = mLineHeight
        newTv.setTextColor(mTextColor)
        // getDimension already returns pixels, so the size is applied in pixels.
        newTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize)
        newTv.setShadowLayer(mShadowRadius, mShadowDX, mShadowDY, mShadowColor)
        // A click on the line view itself is reported as a touch outside.
        newTv.setOnClickListener { mListener?.touchOutSide() }
        return newTv
    }

    /**
     * One measured piece waiting to be packed into a line. measureTextW is the width the packing
     * loop charges for it, which is not always the full text width (see @ pieces). match links
     * sticker and @ pieces back to their range in msg.
     */
    data class ChatSpanData(
        val sb: SpannableStringBuilder,
        val chatType: Int, // 0 : name 1: datetime 2: other 3: sticker 4: at
        val measureTextW: Float,
        val match : MatchPosition? = null,
    )

        /**
         * Rebuilds all line views for one message. blockSize reserves space before the name, and
         * an empty chatName or chatTime leaves that piece out. atTextColor and atTouchColor are
         * the normal and pressed colours for @ mentions. There are two passes: blist is filled
         * with pieces in display order, then drained from the front, and a piece is pushed back to
         * the front whenever it must start a new line.
         */
        fun setText(blockSize: Int, chatName: String, isDarkMode: Boolean, chatTime: String, msg: String, atTextColor:Int, atTouchColor: Int) {
            /**
             * After an earlier call the layout holds line views besides the Flow, so it is reset;
             * a layout holding only the Flow is left as is.
             */
            if (childCount>1 || indexOfChild(mFlow)==-1) {
                rest()
            }
            val blist = mutableListOf<ChatSpanData>()
            var nowView = getNewTextView()
            /**
             * This paint has mTextSize from getNewTextView and does every measurement below; the
             * time piece changes its size briefly and then restores it.
             */
            val paint = nowView.paint

            SpannableStringBuilder().also { sb ->
                var width = 0f
                if (chatName.isNotEmpty()) {
                    chatName.let {
                        // The block is a transparent image span of width blockSize and zero height
                        // that replaces the first of two spaces; it is counted as blockSize plus
                        // one space. With blockSize 20, a 5 px space and a name plus trailing
                        // space of 45 px, the piece measures 70 px.
                        if (blockSize>0) {
                            sb.append(" ")
                            val drawable = ColorDrawable(Color.TRANSPARENT)
                            drawable.setBounds(0, 0, blockSize, blockSize*0)
                            sb.setMxImageSpan(drawable, 0, sb.length)
                            sb.append(" ")
                            width += paint.measureText(" ", 0, 1)
                            width += blockSize
                        }
                        val startSpanIndex = sb.length
                        sb.append(it)
                        sb.append(" ")
                        val spanType: Int =
                            if (mChat == null) 2
                            else {
                                sb.setForegroundColorSpan(
                                    mChat!!.getChatNameColor(context, isDarkMode), startSpanIndex, sb.length
                                )
                                0
                            }
                        width += paint.measureText(sb, startSpanIndex, sb.length)
                        blist.add(ChatSpanData(sb, spanType, width))
                    }
                }
            }

            SpannableStringBuilder().also { sb ->
                if (chatTime.isNotEmpty()) {
                    val timeTextSize: Int = context.resources.getDimensionPixelSize(R.dimen.sm_chat_item_date_text_size)
                    sb.append(chatTime)
                    sb.setForegroundColorSpan(
                        ContextCompat.getColor(context, if (isDarkMode) R.color.sm_color_ddd else R.color.sm_color_ccc),
                        0, sb.length
                    )
                    sb.setAbsoluteSizeSpan(timeTextSize, 0, sb.length)
                    // The time is drawn at the smaller date size, so the paint uses that size only
                    // while measuring it; the full-width colon after it stays at normal size and
                    // is measured at that size.
                    paint.textSize = timeTextSize.toFloat()
                    var width = paint.measureText(sb, 0, sb.length)
                    paint.textSize = mTextSize
                    sb.append("：")
                    width += paint.measureText("：")
                    blist.add(ChatSpanData(sb, 1, width))
                }
            }

            /**
             * Emoji and @ matches go into one list; the walk below treats the head as the next
             * match, so it relies on the order the comparator gives when there are two or more.
             */
            val _allMatchesList = mutableListOf<MatchPosition>()
            _allMatchesList.addAll(indexParseByEmoji(emojiAll, msg))
            _allMatchesList.addAll(indexParseByAt(msg))
            if (_allMatchesList.size>1) {
                _allMatchesList.sortWith(ChatContentViewClosure())
            }

            var lastPos = 0
            /**
             * Each pass either consumes the head match once lastPos has reached its start, or
             * emits the plain text from lastPos to the next match start or the end of msg. The
             * loop ends when no matches remain and lastPos equals msg.length.
             */
            while (_allMatchesList.size > 0 || msg.length != lastPos) {
                val mPos = _allMatchesList.firstOrNull()
                var msgSplit: SpannableStringBuilder
                if (mPos != null && mPos.start <= lastPos) {
                    _allMatchesList.removeAt(0)
                    if (mPos.emoji.isNotEmpty()) {
                        msgSplit = SpannableStringBuilder()
                        msgSplit.append(mPos.emoji)
                        val canvasWidth = emojiImgSize.toFloat()
                        val canvasHeight = emojiImgSize.toFloat()

                        val resPath = mPos.resPath
                        // The bitmap comes from emojiMap, or is loaded into it through
                        // putAndGetEmojiMap; if none is found, a transparent drawable of the same
                        // size keeps the gap. Either way the piece is charged emojiImgSize. If
                        // anything throws, the error is logged and the width of the raw emoji text
                        // is used instead.
                        val measureTextW = runCatching {

                            var chatBm = emojiMap[mPos.emoji]
                            if (chatBm == null) {
                                val mSticker = Sticker(resPath, mPos.emoji)
                                chatBm = putAndGetEmojiMap(mSticker)
                            }

                            if (chatBm != null) {
                                msgSplit.setMxImageSpan(
                                    context, scale(chatBm, canvasWidth, canvasHeight), 0, msgSplit.length
                                )
                            } else {
                                val drawable = ColorDrawable(Color.TRANSPARENT)
                                drawable.setBounds(0, 0, canvasWidth.toInt(), canvasHeight.toInt())
                                msgSplit.setMxImageSpan(drawable, 0, msgSplit.length)
                            }

                            canvasWidth
                        }.getOrElse {
                            SmApp.logger.error("check??? {}", it)
                            paint.measureText(msgSplit, 0, msgSplit.length)

                        }

                        var extraWidth = measureTextW
                        // A match that does not end the message gets a trailing carriage return,
                        // whose width is added; the packing loop checks for it with endsWith to
                        // find where the match text ends.
                        if (msg.length > mPos.end) {
                            msgSplit.append("\r")
                            extraWidth += paint.measureText("\r")
                        }
                        blist.add(ChatSpanData(msgSplit, 3, extraWidth, mPos))
                    } else if (mPos.at.isNotEmpty()) {
                        msgSplit = SpannableStringBuilder()
                        msgSplit.append(mPos.at)
                        msgSplit.setAtForegroundSpan(context,0, msgSplit.length, atTextColor)
                        // Only the characters between the first and the last are measured, which
                        // matches the @-only line in the packing loop that shows the text with
                        // those two characters cut off.
                        var extraWidth = paint.measureText(msgSplit, 1, msgSplit.length-1)
                        if (msg.length > mPos.end) {
                            msgSplit.append("\r")
                            extraWidth += paint.measureText("\r")
                        }
                        blist.add(ChatSpanData(msgSplit, 4, extraWidth, mPos))
                    }
                    lastPos = mPos.end
                } else {
                    // Splits on single spaces, and every word but the last keeps its space, so "hi
                    // there" gives "hi " and "there". Two spaces in a row yield an empty word that
                    // becomes a lone space. When a match follows, every word from this stretch
                    // also gets the carriage return.
                    val endIndex = mPos?.start ?: msg.length
                    val wList: List<String> = msg.subSequence(lastPos, endIndex).split(" ")
                    for (wordIndex in 0..wList.size - 1) {
                        msgSplit = SpannableStringBuilder()
                        msgSplit.append(wList[wordIndex])
                        if (wordIndex != wList.size-1) {
                            msgSplit.append(" ")
                        }
                        if (null!=mPos) {
                            msgSplit.append("\r")
                        }
                        blist.add(ChatSpanData(msgSplit, 2, paint.measureText(msgSplit, 0, msgSplit.length)))
                    }
                    lastPos = endIndex
                }
            }

            /**
             * nowWidth is the width used on the current row and msgSplit holds the text of the
             * current line view; saveText moves a finished line into viewList and returns a fresh
             * view.
             */
            viewList.clear()
            var msgSplit = SpannableStringBuilder()
            var nowWidth = 0f
            do {
                val curSpanNode = blist.firstOrNull() ?: break
                blist.removeAt(0)
                when(curSpanNode.chatType) {
                    // Name and time each go straight into their own view and leave msgSplit alone.
                    // Their widths still count toward nowWidth, so the first message line is
                    // filled only to the space left on that row. If such a piece does not fit, the
                    // row restarts at zero without its width.
                    0 -> {
                        val chat = mChat
                        if (null!=chat) {
                            // The touch span covers the name and its trailing space and is bound
                            // to nowView, the view that saveText fills next.
                            val chatNameStartIndex = curSpanNode.sb.indexOf(chatName).takeIf { it > -1 }
                            if (chatNameStartIndex != null) {
                                curSpanNode.sb.setTouchChangeSpan(
                                    onClick = {  mListener?.onNameClick("[@${chatName}]") },
                                    onTouch = ChatContentViewSetTextClosure6x1x1x2(chat, this, isDarkMode, curSpanNode.sb, chatNameStartIndex, chatName, nowView),
                                    textView = nowView, start = chatNameStartIndex, end = chatNameStartIndex+chatName.length+1
                                )
                            }
                        }
                        nowView = saveText(nowView, curSpanNode.sb)
                        if (nowWidth+curSpanNode.measureTextW<mMaxWidth) {
                            nowWidth += curSpanNode.measureTextW
                        } else if (0f!=nowWidth) {
                            nowWidth = 0f
                        }
                        continue
                    }
                    1 -> {
                        nowView = saveText(nowView, curSpanNode.sb)
                        if (nowWidth+curSpanNode.measureTextW<mMaxWidth) {
                            nowWidth += curSpanNode.measureTextW
                        } else if (0f!=nowWidth) {
                            nowWidth = 0f
                        }
                        continue
                    }

                    3 -> {
                        // A sticker that overflows a non-empty row is put back at the front and
                        // retried after the row is flushed; on an empty row it is always taken,
                        // even when wider than mMaxWidth.
                        if (nowWidth>0f && (nowWidth+curSpanNode.measureTextW)>mMaxWidth) {
                            blist.add(0, curSpanNode)
                            nowView = saveText(nowView, msgSplit)
                            msgSplit = SpannableStringBuilder()
                            nowWidth = 0f
                        } else {
                            msgSplit.append(curSpanNode.sb)
                            val itemMatch = curSpanNode.match
                            if (itemMatch != null) {

                                // The span covers the last stickerLength characters of the line,
                                // before any trailing carriage return, so the emoji text must be
                                // as long as its range in msg. For a 12-character line ending in
                                // the return and a match from 3 to 10, the span runs from 4 to 11.
                                val endIndex: Int =
                                    if (msgSplit.endsWith("\r")) {
                                        msgSplit.length-1
                                    } else msgSplit.length
                                val stickerLength = itemMatch.end - itemMatch.start
                                msgSplit.setTouchChangeSpan(
                                    onClick = { mListener?.onStickerClick(itemMatch.emoji) },
                                    onTouch = ChatContentViewSetTextClosure7x1x2(itemMatch, nowView, msgSplit, this,endIndex, stickerLength),
                                    textView = nowView,
                                    start = endIndex-stickerLength,
                                    end = endIndex
                                )
                            }

                            // A row stays open only while strictly narrower than mMaxWidth;
                            // otherwise it ends with the sticker in it.
                            if (nowWidth+curSpanNode.measureTextW<mMaxWidth) {
                                nowWidth += curSpanNode.measureTextW
                                continue
                            }
                            nowView = saveText(nowView, msgSplit)
                            msgSplit = SpannableStringBuilder()
                            nowWidth = 0f
                        }
                    }
                    4 -> {
                        if (nowWidth>0f && (nowWidth+curSpanNode.measureTextW)>mMaxWidth) {
                            blist.add(0, curSpanNode)
                            nowView = saveText(nowView, msgSplit)
                            msgSplit = SpannableStringBuilder()
                            nowWidth = 0f
                        } else {
                            msgSplit.append(curSpanNode.sb)
                            val itemMatch = curSpanNode.match
                            if (itemMatch != null) {

                                val endIndex: Int =
                                    if (msgSplit.endsWith("\r")) {
                                        msgSplit.length-1
                                    } else msgSplit.length
                                val stickerLength = itemMatch.end - itemMatch.start

                                msgSplit.setTouchChangeSpan(
                                    onClick = ChatContentViewSetTextClosure8x1x1(itemMatch, this),
                                    onTouch = ChatContentViewSetTextClosure8x1x2(atTouchColor, atTextColor, msgSplit, this,endIndex, stickerLength, nowView),
                                    textView = nowView,
                                    start = endIndex-stickerLength,
                                    end = endIndex
                                )

                            }
                            if (nowWidth + curSpanNode.measureTextW < mMaxWidth) {
                                nowWidth += curSpanNode.measureTextW
                                continue
                            }
                            // An @ mention that alone fills or overflows a row turns its whole
                            // view into the mention. The view takes atTextColor, and a click
                            // reports the mention unless it is the current account's own nickname.
                            // The text becomes a plain copy without its first and last characters
                            // and any carriage return, so the spans set above are dropped. A
                            // 7-character line ending in a return keeps indices 1 to 4.
                            if (0f==nowWidth && msgSplit.length>2) {
                                nowView.setTextColor(atTextColor)
                                nowView.setOnClickListener {
                                    val itemMatchValue = itemMatch ?: return@setOnClickListener
                                    if ("[@${SmCache.accountInfo?.nickName}]"!=itemMatchValue.at) {
                                        mListener?.onAtClick(itemMatchValue.at)
                                    }
                                }
                                nowView.touchChangeSetting(
                                    ChatContentViewSetTextClosure9x2(nowView, atTouchColor),
                                    ChatContentViewSetTextClosure9x3(nowView, atTextColor)
                                )
                                val msgToCut = msgSplit.subSequence(1, msgSplit.length - (if (msgSplit.endsWith("\r")) 2 else 1)).toString()
                                msgSplit = SpannableStringBuilder(msgToCut)
                            }
                            nowView = saveText(nowView, msgSplit)
                            msgSplit = SpannableStringBuilder()
                            nowWidth = 0f
                        }
                    }
                    2 -> {
                        // A word that would reach or pass mMaxWidth first flushes any pending
                        // line. It is then saved alone if it exactly fills an empty row, or else
                        // split by characters.
                        if (nowWidth+curSpanNode.measureTextW>=mMaxWidth) {
                            if (msgSplit.isNotEmpty()) {
                                nowView = saveText(nowView, msgSplit)
                                msgSplit = SpannableStringBuilder()
                                nowWidth = 0f
                            }
                            if (0f==nowWidth && curSpanNode.measureTextW==mMaxWidth.toFloat()) {
                                nowView = saveText(nowView, curSpanNode.sb)
                                continue
                            }
                            val sbLength = curSpanNode.sb.length
                            val splitSb = SpannableStringBuilder()
                            var mw = nowWidth
                            var spIndex = 0
                            // grow the prefix until it no longer fits in the remaining width
                            while (true) {
                                // Example: with mMaxWidth 100, an empty row and 15 px characters
                                // "abcdefgh", prefixes up to six characters (90 px) fit and the
                                // seventh makes 105, so "abcdef" is saved and "gh" goes back to
                                // blist. If the prefix reaches the last character without
                                // overflowing, the loop stops with that shorter prefix pending in
                                // msgSplit and nowWidth set to its width.
                                val endIndex=spIndex+1
                                if (endIndex >= sbLength) {
                                    nowWidth = if (spIndex == 0) 0f else mw
                                    break
                                }
                                val cms = curSpanNode.sb.subSequence(0, endIndex)
                                mw = nowWidth + paint.measureText(cms,0, cms.length)
                                if (mw<mMaxWidth) {
                                    msgSplit.clear()
                                    msgSplit.append(cms)
                                    spIndex = endIndex
                                    continue
                                }
                                if (mw==mMaxWidth.toFloat()) {
                                    msgSplit.clear()
                                    msgSplit.append(cms)
                                }
                                nowView = saveText(nowView, msgSplit)
                                msgSplit = SpannableStringBuilder()
                                nowWidth = 0f
                                break
                            }

                            // The rest of the word is measured again and put back at the front
                            // with type 2, so it starts the next pass.
                            if (spIndex<sbLength) {
                                splitSb.append(curSpanNode.sb.subSequence(spIndex, sbLength))
                                val lastCurTextWidth = paint.measureText(splitSb, 0, splitSb.length)
                                blist.add(0, ChatSpanData(splitSb, curSpanNode.chatType, lastCurTextWidth))
                            }

                            continue
                        }

                        // Pieces strictly narrower than the space left join the current line.
                        if (nowWidth+curSpanNode.measureTextW<mMaxWidth) {
                            nowWidth += curSpanNode.measureTextW
                            msgSplit.append(curSpanNode.sb)
                        } else {
                            if (nowWidth+curSpanNode.measureTextW==mMaxWidth.toFloat()) {
                                msgSplit.append(curSpanNode.sb)
                            } else {
                                blist.add(0, curSpanNode)
                            }
                            nowView = saveText(nowView, msgSplit)
                            msgSplit = SpannableStringBuilder()
                            nowWidth = 0f
                        }
                    }

                }
            } while (true)

            /**
             * Text still pending after blist is empty becomes the last line view.
             */
            if (msgSplit.length>0) {
                nowView = saveText(nowView, msgSplit)
            }

            /**
             * Views are added in the order they were saved, and their ids are merged into the
             * Flow's referenced ids.
             */
            mFlow.referencedIds.toMutableSet().also { newSet ->
            viewList.forEach {
                newSet.add(it.id)
                addView(it)
            }
            mFlow.referencedIds = newSet.toIntArray() }
            /**
             * Emptied so the next call starts fresh; the spare view returned by the last saveText
             * is never added.
             */
            viewList.clear()
        }

    private val viewList = mutableListOf<AppCompatTextView>()
    /**
     * Finishes one line: the given view receives the text and is queued, and a new view is
     * returned for the next line, so callers must reassign nowView from the result. Spans bound to
     * nowView before the call therefore belong to the view that shows them.
     */
    private fun saveText(v: AppCompatTextView, data: SpannableStringBuilder): AppCompatTextView {
        v.text = data

        viewList.add(v)
        return getNewTextView()
    }

    // a zero target size takes the scale of the other side
    private fun scale(source: Bitmap, tw: Float = 0f, th: Float = 0f): Bitmap {
        val m = Matrix()
        m.setScale(
            if (tw != 0f) tw / source.width else th / source.height,
            if (th != 0f) th / source.height else tw / source.width
        )
        // setText passes both sides, so each emoji is stretched to an emojiImgSize square whatever
        // its aspect ratio; a 64x32 bitmap scaled to 48x48 uses factors 0.75 and 1.5. Filtering is
        // on.
        return Bitmap.createBitmap(source, 0, 0, source.width, source.height, m, true)
    }

    /**
     * Stores the colour for later views and recolours every TextView child now, including @-only
     * lines that were given atTextColor.
     */
    fun setTextColor(mTextColor: Int) {
        this.mTextColor = mTextColor
        children.forEach {
            if (it is TextView) {
                it.setTextColor(this.mTextColor)
            }
        }
    }

    /**
     * The values are also stored, because getNewTextView applies the saved shadow to each later
     * line view.
     */
    fun setShadowLayer(radius: Float, dx: Float, dy: Float, mShadowColor: Int) {
        mShadowRadius = radius
        mShadowDX = dx
        mShadowDY = dy
        this.mShadowColor = mShadowColor

        children.forEach {
            if (it is TextView) {
                it.setShadowLayer(radius, dx, dy, mShadowColor)
            }
        }
    }

    /**
     * Stays null until setOnChatContentListener is called; every callback site uses a safe call,
     * so events are dropped until then.
     */
    internal var mListener: OnChatContentListener? = null

    interface OnChatContentListener {
        fun onNameClick(chatName: String)
        fun onStickerClick(emoji: String)
        fun touchOutSide()
        fun onAtClick(at: String)
    }

    fun setOnChatContentListener(listener: OnChatContentListener) {
        mListener = listener
    }

}
