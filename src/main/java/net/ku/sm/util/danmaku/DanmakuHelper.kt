/*
 * Turns chat messages into right-to-left scrolling danmaku on a DanmakuTextureView. bindDmkView
 * stores the context, view and mode, builds a DanmakuContext from them and prepares the view with
 * an empty parser, and the view starts itself once prepared. Each message then goes through
 * sendDanmku, which builds a spannable with emoji images and @ highlights, or a single sticker
 * image, spaces it in time, colors it by chat level and adds it on the view's thread. Sends are
 * dropped until afterFirstTalkData clears the lock, and the mode cycles half, hidden and full,
 * changing the line limit and visibility.
 */
package net.ku.sm.util.danmaku

import android.app.Activity
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.util.TypedValue

import androidx.core.content.ContextCompat

import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.view.talk.CHAT_LEVEL_ADMIN
import net.ku.sm.activity.view.talk.CHAT_LEVEL_BEAUT
import net.ku.sm.activity.view.talk.MatchPosition
import net.ku.sm.activity.view.talk.indexParseByAt
import net.ku.sm.activity.view.talk.indexParseByEmoji
import net.ku.sm.data.SmCache
import net.ku.sm.data.Sticker
import net.ku.sm.data.bean.Chat
import net.ku.sm.data.emojiAll
import net.ku.sm.data.emojiMap
import net.ku.sm.data.getSticker
import net.ku.sm.data.putAndGetEmojiMap
import net.ku.sm.ui.span.setAtForegroundSpan
import net.ku.sm.ui.span.setMxImageSpan
import net.ku.sm.util.danmaku.master.flame.danmaku.controller.DrawHandler
import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.BaseDanmaku
import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.DanmakuTimer
import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.IDanmakus
import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.IDisplayer
import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.android.BaseCacheStuffer
import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.android.Danmakus
import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.android.DanmakuContext
import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.model.android.SpannedCacheStuffer
import net.ku.sm.util.danmaku.master.flame.danmaku.danmaku.parser.BaseDanmakuParser
import net.ku.sm.util.danmaku.master.flame.danmaku.ui.widget.DanmakuTextureView

/**
 * Holds state for one bound view at a time; calling bindDmkView again replaces the context, view
 * and settings and locks sending again.
 */
class DanmakuHelper {

    companion object {
        /**
         * changeBulletScreenMode steps through these as consecutive values 0..2, so their order is
         * the cycle order.
         */
        const val HALF_MODE = 0
        const val HIDE_MODE = 1
        const val FULL_MODE = 2
    }

    /**
     * Must be an Activity when getDanmakuContext runs, because it is cast to read the display
     * refresh rate.
     */
    private var context: Context? = null
    private var currentDmkView: DanmakuTextureView? = null

    // 0: half mode, 1: hidden mode, 2: full mode
    private var currentMode = HALF_MODE

    private var dmkContext: DanmakuContext? = null

    // throttle compensation for danmaku sent in quick succession
    private var lastDmkTime = 0L

    // displayed emoji size
    private val emojiImgSize = SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_chat_emoji_bullet_img_size)

    // displayed sticker size
    private val stickerImgSize = SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_chat_sticker_bullet_img_size)

    /**
     * While true, sendDanmku returns at once; bindDmkView sets it, and only afterFirstTalkData
     * clears it.
     */
    private var firstDatalock = true

    /**
     * Adds no preparation or release work, so each item draws its spans as sendDanmku set them up.
     */
    private val mCacheStufferAdapter = object : BaseCacheStuffer.Proxy() {
        private val mDrawable: Drawable? = null
        override fun prepareDrawing(danmaku: BaseDanmaku, fromWorkerThread: Boolean) {}
        override fun releaseResource(danmaku: BaseDanmaku?) {}
    }

    /**
     * Yields an empty list, so the view starts with no items and every item arrives through
     * addDanmaku.
     */
    private val defaultParser: BaseDanmakuParser = object : BaseDanmakuParser() {
        override fun parse(): IDanmakus {
            return Danmakus()
        }
    }

    fun bindDmkView(context: Context, dmkView: DanmakuTextureView, defaultMode: Int) {
        this.context=context
        this.currentDmkView = dmkView
        this.currentMode = defaultMode
        // context and currentMode must be assigned first, since getDanmakuContext reads both.
        this.dmkContext = getDanmakuContext()
        this.firstDatalock = true

        if(null!= currentDmkView) {
            currentDmkView!!.enableDanmakuDrawingCache(true)
            currentDmkView!!.setCallback(object : DrawHandler.Callback {
                override fun updateTimer(timer: DanmakuTimer?) {
                }

                override fun drawingFinished() {
                }

                override fun danmakuShown(danmaku: BaseDanmaku?) {
                }

                // Playback starts only after preparation finishes, so items added before then wait
                // for it.
                override fun prepared() {
                    dmkView.start()
                }
            })
            currentDmkView!!.prepare(defaultParser, dmkContext)
        }
    }

    /**
     * The scroll line limit depends on currentMode at call time: 3 in half mode, 9 in both hidden
     * and full mode.
     */
    fun getDanmakuContext(): DanmakuContext {
        val context = DanmakuContext.create()
        val maxLinesPair: MutableMap<Int, Int> = HashMap()
        if (currentMode == HALF_MODE) {
            // maximum number of scrolling lines
            maxLinesPair[BaseDanmaku.TYPE_SCROLL_RL] = 3
        } else {
            maxLinesPair[BaseDanmaku.TYPE_SCROLL_RL] = 9
        }
        context.setDanmakuStyle(IDisplayer.DANMAKU_STYLE_STROKEN, 3f)
        context.setDuplicateMergingEnabled(false)
        context.scrollSpeedFactor = 2.5f
        context.scaleTextSize = 1.0f
        context.setMaximumLines(maxLinesPair)
        context.preventOverlapping(null)
        context.setCacheStuffer(SpannedCacheStuffer(), mCacheStufferAdapter)
        context.setDanmakuMargin(0)
        // Frame interval in whole milliseconds: at 60 Hz, 1000 / 60 = 16.67 becomes 16; at 120 Hz
        // it becomes 8.
        context.setFrameUpateRate(
            (1000  / (this.context as Activity).windowManager.defaultDisplay.refreshRate).toInt()
        )
        return context
    }

    fun sendDanmku(chatData: Chat) {
        // Checked before posting, so messages sent while locked are discarded rather than queued.
        if (firstDatalock) return
        currentDmkView?.post {
            val danmaku = dmkContext?.mDanmakuFactory?.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL)
            val view = currentDmkView
            // nothing is sent in hidden mode or when the chat may not be shown
            if (danmaku == null || view == null || (currentMode == HIDE_MODE) || !chatData.isDmkCanShow)
                return@post
            val danmakuSpannable = SpannableStringBuilder()
            // A non-null result means the whole message is one sticker; null means text that may
            // contain emoji and @ mentions.
            val emoji = getSticker(chatData.message)
            val imgMarginOffset: Int
            if (null == emoji) {
                val messageStart = danmakuSpannable.length
                val message = checkAndChangeMessage(chatData.message)
                danmakuSpannable.append(message)
                // emoji matches
                val emojiIndex = indexParseByEmoji(emojiAll, message, messageStart)
                for (i in emojiIndex) {
                    val emojiSlice = i.resPath
                    try {
                        // Bitmaps come from the shared cache; on a miss one is built from the
                        // match's resource path and stored.
                        var bitmap = emojiMap[i.emoji]
                        if (null == bitmap) {
                            val emojiItem = Sticker(emojiSlice, i.emoji)
                            bitmap = putAndGetEmojiMap(emojiItem)
                        }
                        val emojiImage = if (null == bitmap) null else {
                            BitmapDrawable(SmApp.appContext.resources, bitmap)
                        }
                        // A transparent drawable of the same size keeps the slot's spacing when no
                        // bitmap could be loaded.
                        val emojiImageOrDef = emojiImage ?: ColorDrawable(Color.TRANSPARENT)
                        emojiImageOrDef.setBounds(0, 0, emojiImgSize, emojiImgSize)
                        danmakuSpannable.setMxImageSpan(emojiImageOrDef, i.start, i.end)
                    } catch (e: Throwable) {
                        // Any failure skips only this emoji; its text stays in place without an
                        // image.
                        continue
                    }
                }
                // @ matches
                val atIndexList = indexParseByAt(message, messageStart)
                for (i in atIndexList) {
                    // Highlighting needs a Context, so with none the @ mentions stay plain text.
                    if (context != null) {
                        danmakuSpannable.setAtForegroundSpan(
                            requireNotNull(context), i.start, i.end,
                            flag = Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, isBold = false
                        )
                    }
                }

                // Centers emoji-height content inside the sticker-height paint area: with a
                // sticker size of 60 and an emoji size of 30, the padding would be 15.
                imgMarginOffset = (stickerImgSize - (emojiImgSize)) / 2
            } else {     // sticker
                // The image span covers the whole message, so the text is replaced by the picture;
                // if the drawable is null the raw text shows.
                danmakuSpannable.append(chatData.message)
                val stickerImgPath = emoji.resPath
                try {
                    val emojiImage = Drawable.createFromPath(stickerImgPath?.path)
                    emojiImage?.let {
                        it.setBounds(0, 0, stickerImgSize, stickerImgSize)
                        danmakuSpannable.setMxImageSpan(emojiImage, 0, danmakuSpannable.length)
                    }
                } catch (e: Throwable) {
                }
                imgMarginOffset = 0
            }
            danmaku.text = danmakuSpannable
            danmaku.padding = imgMarginOffset
            // Both branches use the sticker height, so text and sticker items take lines of the
            // same height.
            danmaku.paintHeight = stickerImgSize
            danmaku.isLive = true
            val t = currentDmkView?.currentTime ?: 0L
            var compensationTime = 0
            // Items within 500 ms of the last one are pushed 500 ms later: last 9800, t 10000
            // gives time 11500 and last 10500; a following send at t 10100 then gives time 11600
            // and last 10600.
            if (t - lastDmkTime < 500) {
                compensationTime = 500
                lastDmkTime = t + compensationTime
            } else {
                lastDmkTime = t
            }
            // The extra 1000 ms schedules every item at least a second ahead of the view's current
            // time.
            danmaku.time = t + compensationTime + 1000
            // Uses system display metrics, not the bound context, so the size is always 14sp by
            // the system's scale.
            danmaku.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14f, Resources.getSystem().displayMetrics)
            danmaku.textShadowColor = Color.BLACK
            // Admin and CHAT_LEVEL_BEAUT colors are set only when a context is bound; otherwise
            // the factory's default text color stays.
            if (chatData.level == CHAT_LEVEL_ADMIN) {
                context?.let {
                    danmaku.textColor = ContextCompat.getColor(it, R.color.sm_color_00e225)
                }
            } else if (chatData.level == CHAT_LEVEL_BEAUT) {
                context?.let {
                    danmaku.textColor = ContextCompat.getColor(it, R.color.sm_color_ff6666)
                }
            } else {
                // Other senders show white when they have no ranks, and another color from the app
                // context when they do.
                if (chatData.ranks.isEmpty()) {
                    danmaku.textColor = Color.WHITE
                } else {
                    danmaku.textColor = ContextCompat.getColor(SmApp.appContext, R.color.sm_color_e6c685d3)
                }
            }
            view.addDanmaku(danmaku)
        }
    }

    fun sendMsg(msg: String) {
        // Outside landscape the message is silently dropped, before sendDanmku's own checks.
        if(context?.resources?.configuration?.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // The sender's level becomes its string form, or empty when there is no account info.
            val level = SmCache.accountInfo?.level?.toString() ?: ""
            sendDanmku(Chat(0, "", "", level, msg, "", 0L))
        }
    }

    /**
     * Sends the chat data as danmaku.
     * data      chat data to show
     * blockSet  md5 values of blocked entries
     */
    fun updateT(data: List<Chat>, blockSet: Set<String>) {
        // Entries whose md5 is in blockSet are skipped, and the rest still pass through the lock
        // and mode checks of sendDanmku.
        data.filter { !blockSet.contains(it.md5) }.forEach { sendDanmku(it) }
    }

    // separates emoji and @ mentions from the surrounding text with " \r"
    private fun checkAndChangeMessage(message: String): String {
        // Emoji and @ matches are merged and sorted by start so the message is rebuilt left to
        // right in one pass.
        val result = StringBuffer()
        val emojiIndexList: MutableList<MatchPosition> = mutableListOf()
        val emoji = indexParseByEmoji(emojiAll, message)
        val at = indexParseByAt(message)
        emojiIndexList.addAll(emoji)
        emojiIndexList.addAll(at)

        var startIndex = 0
        emojiIndexList.sortedBy { it.start }.forEach {
            val addFirst = " \r"
            if (!result.endsWith(addFirst)) result.append(addFirst)
            // Plain text is copied only when it lies after the previous match, so a match
            // overlapping an earlier one adds no gap text.
            if (it.start > startIndex && startIndex >= 0) {
                result.append(message.substring(startIndex, it.start))
                    .append(addFirst)
            }
            // The matched part is rebuilt from the match's fields rather than copied from the
            // original string.
            result.append(it.at).append(it.emoji)
                .append(addFirst)
            // Moves the cursor past the match, so the next plain text begins where this match
            // ends.
            startIndex = it.end
        }

        // Trailing text gets the separator too: with no matches, "hi" becomes " \rhi" here and
        // "\rhi" after the leading space is dropped, while an empty message stays empty.
        if (startIndex < message.length) {
            if (!result.endsWith( " \r")) {
                result.append( " \r")
            }
            result.append(message.substring(startIndex))
        }
        // drop(1) removes only the leading space, so a rebuilt message keeps its leading "\r".
        return (if (result.startsWith(" \r")) result.drop(1) else result).toString()
    }

    fun changeBulletScreenMode(): Int {
        // Cycles half, hidden, full and back to half, applies the new mode and returns it.
        currentMode++
        if (currentMode > FULL_MODE) {
            currentMode = HALF_MODE
        }
        setBulletScreenMode()
        return currentMode
    }

    // shows or hides the danmaku and sets the line limit for the current mode
    fun setBulletScreenMode() {
        // Half mode clears the screen before showing with 3 lines; full mode keeps items already
        // on screen and raises the limit to 9.
        when (currentMode) {
            HALF_MODE -> {
                currentDmkView?.hide()
                currentDmkView?.clearDanmakusOnScreen()
                val maxLinesPair: MutableMap<Int, Int> = HashMap()
                maxLinesPair[BaseDanmaku.TYPE_SCROLL_RL] = 3
                dmkContext?.setMaximumLines(maxLinesPair)
                currentDmkView?.show()
            }
            // Items on screen are cleared here, and new ones are dropped in sendDanmku while this
            // mode holds.
            HIDE_MODE -> {
                currentDmkView?.hide()
                currentDmkView?.clearDanmakusOnScreen()
            }
            FULL_MODE -> {
                val maxLinesPair: MutableMap<Int, Int> = HashMap()
                maxLinesPair[BaseDanmaku.TYPE_SCROLL_RL] = 9
                dmkContext?.setMaximumLines(maxLinesPair)
                currentDmkView?.show()
            }
            else -> {}
        }
    }

    /**
     * Opens sending; the lock is set again only by the next bindDmkView.
     */
    fun afterFirstTalkData() {
        firstDatalock = false
    }
}
