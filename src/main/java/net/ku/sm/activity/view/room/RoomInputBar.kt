/*
 * Provides a room's chat input bar: a ConstraintLayout that inflates its own layout and exposes
 * lazily initialized child views for the gift, quick-message, emoji, text-input and send controls.
 * setEvent connects each touch background to the OnRoomInputBarListener callbacks. It also gives
 * etInput an input filter, and a text watcher that rebuilds the emoji image spans and @ background
 * spans after every change. The current text lives in one of two overlapping views, the editable
 * etInput or the read-only tvInputEllipsize; setInputEllipsize swaps them by alpha, and the send
 * and hint logic read whichever is shown.
 */
package net.ku.sm.activity.view.room

import android.content.Context
import android.content.res.Resources
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.text.Editable
import android.text.TextWatcher
import android.text.style.UnderlineSpan
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.ToggleButton

import androidx.appcompat.widget.AppCompatEditText
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet

import net.ku.ku.module.common.util.ClickType
import net.ku.ku.module.common.util.OnCustomClickListener
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.view.talk.getChatInputFilterV2
import net.ku.sm.activity.view.talk.indexParseByAt
import net.ku.sm.activity.view.talk.indexParseByEmoji
import net.ku.sm.data.Sticker
import net.ku.sm.data.emojiAll
import net.ku.sm.data.emojiMap
import net.ku.sm.data.putAndGetEmojiMap
import net.ku.sm.data.bean.Chat
import net.ku.sm.ui.EllipsizeTextView
import net.ku.sm.ui.span.AtBackgroundSpan
import net.ku.sm.ui.span.setAtBackgroundSpan
import net.ku.sm.ui.span.setMxImageSpan
import net.ku.sm.util.openSoftKeyboard
import net.ku.sm.util.extensions.addTouchAlphaEffect
import net.ku.sm.util.extensions.closeCopyPasteMenu

class RoomInputBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0,
) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    /**
     * Each view property is lazy, so its value is produced on first access, which comes after init
     * has inflated the layout.
     */
    val ivGift: ImageView by lazy(RoomInputBarIvGiftClosure2(this))
    val giftBg: View by lazy(RoomInputBarGiftBgClosure2(this))


    val tbQuickMsg: ToggleButton by lazy(RoomInputBarTbQuickMsgClosure2(this))
    val quickMsgTouchBg: View by lazy(RoomInputBarQuickMsgTouchBgClosure2(this))
    val chatBg: View by lazy { findViewById(R.id.sm_chat_bg) }
    //此tb無作用，給btn吃光圖使用
    val tbEmoji: ToggleButton by lazy(RoomInputBarTbEmojiClosure2(this))
    val emojiBg: View by lazy { findViewById(R.id.sm_emoji_bg) }

    val tvInputHint: TextView by lazy(RoomInputBarTvInputHintClosure2(this))
    val etInput: AppCompatEditText by lazy { findViewById(R.id.sm_et_input) }
    val tvInputEllipsize: EllipsizeTextView by lazy(RoomInputBarTvInputEllipsizeClosure2(this))
    val ivInputSend: ImageView by lazy(RoomInputBarIvInputSendClosure2(this))
    val inputSendBg: View by lazy(RoomInputBarInputSendBgClosure2(this))
    val spaceInputSend: View by lazy(RoomInputBarSpaceInputSendClosure2(this))

    /**
     * Used as both the width and the height of every emoji drawable in setTextSpan.
     */
    private val emojiImgSize: Int = SmApp.appContext.resources.getDimensionPixelSize(R.dimen.sm_chat_emoji_img_size)
    /**
     * Set in init from 1 dp using the system display metrics; at density 3.0 it becomes 3 px, the
     * left offset of every emoji drawable.
     */
    private val emojiImgMarginStart: Int

    init {
        val emojiMarginStartPx = 1
        emojiImgMarginStart =
            TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, emojiMarginStartPx.toFloat(), Resources.getSystem().displayMetrics).toInt()
        // Inflating with this view as the root attaches the layout's children directly here, where
        // the lazy view properties look them up.
        LayoutInflater.from(context).inflate(R.layout.sm_layout_room_input_bar, this)
    }

    /**
     * onGiftClick has an empty default body, so implementers may leave it out; the other callbacks
     * must be implemented.
     */
    interface OnRoomInputBarListener {

        fun onGiftClick(data: Chat?) {}
        fun onInputFocusChange(hasFocus: Boolean)
        fun sendCRsAddT(sendMsg: String)
        fun onEmojiOnClick()
        fun showInputTip(msg: String)
        fun onQuickMsgClick()
    }

    /**
     * Each call sets fresh click, focus and editor listeners and a new filter array, but adds one
     * more TextWatcher to etInput.
     */
    fun setEvent(
        listener: OnRoomInputBarListener,
    ) {
        //gift-----------------------------------------------------------------------------------------------
        giftBg.addTouchAlphaEffect(ivGift, 0.7f, 1f)
        // Passes the Chat stored in giftBg's tag, or null if the tag is not a Chat, then clears
        // the tag so the same Chat is not delivered on the next click.
        giftBg.setOnClickListener { listener.onGiftClick(it.tag as? Chat).also { _ -> it.tag = null } }

        //Input-----------------------------------------------------------------------------------------------

        emojiBg.addTouchAlphaEffect(tbEmoji, 0.7f, 1f)
        emojiBg.setOnClickListener { listener.onEmojiOnClick() }
        // With the toggle disabled, clicks are handled only by emojiBg.
        tbEmoji.isEnabled = false

        // 鍵盤的右下角事件
        etInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                // 這是軟鍵盤確定鈕事件
                return@setOnEditorActionListener true
            } else {
                // Any other action returns false and gets the default handling; the send action
                // above is consumed without sending anything.
                return@setOnEditorActionListener false
            }
        }
        etInput.setOnFocusChangeListener { _, hasFocus -> listener.onInputFocusChange(hasFocus) }
        // The filter is built from the full emoji set; the two closures made from listener and
        // etInput are handed to it as callbacks.
        etInput.filters = arrayOf(getChatInputFilterV2(emojiAll, RoomInputBarSetEventClosure3x3(listener, etInput), RoomInputBarSetEventClosure3x4(etInput)))
        etInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun onTextChanged(p0: CharSequence?, p1: Int, p2: Int, p3: Int) {}
            override fun afterTextChanged(p0: Editable?) {
                // Spans are rebuilt over the whole text, not only the edited range.
                setTextSpan(etInput)
            }
        })

        etInput.closeCopyPasteMenu() //關閉copy貼上

        inputSendBg.addTouchAlphaEffect(ivInputSend, 0.7f, 1f)
        // The send click goes through ClickType; clickTooFast only defers to the default
        // behaviour.
        inputSendBg.setCustomClickListener(ClickType(object : OnCustomClickListener {
            override fun clickTooFast() {
                super.clickTooFast()
            }

            override fun mainEvent(view: View) {
                // The tag holds the flag set by setInputSendEnable; any value other than true,
                // including an unset null tag, ignores the click.
                if (inputSendBg.tag != true) {
                    return
                }
                // Takes the text from whichever view is showing: etInput at alpha 1, otherwise the
                // text stored in tvInputEllipsize.
                val msg = if (etInput.alpha == 1f) etInput.text.toString() else tvInputEllipsize.ellipsizeText.toString()
                listener.sendCRsAddT(msg)
                // Focus and the keyboard go back to the input after sending; the text is not
                // cleared here.
                etInput.requestFocus()
                etInput.openSoftKeyboard()
            }
        }))

        quickMsgTouchBg.addTouchAlphaEffect(tbQuickMsg, 0.7f, 1f)
        quickMsgTouchBg.setOnClickListener { listener.onQuickMsgClick() }
        // As with tbEmoji, only the touch background receives clicks.
        tbQuickMsg.isEnabled = false
    }

    /**
     * Enabling shows the emoji button but leaves quick message untouched; disabling hides both,
     * along with the two text views.
     */
    fun setInputEnable(enable: Boolean) {
        etInput.isEnabled = enable
        if (enable) {
            showOrHideEmoji(true)
            etInput.visibility = View.VISIBLE
            tvInputEllipsize.visibility = View.VISIBLE
            // The hint is hidden when either view holds text; an empty etInput with "hi" in
            // tvInputEllipsize still gives alpha 0.
            tvInputHint.alpha = if (etInput.text?.isNotEmpty() == true || (tvInputEllipsize.ellipsizeText ?: "").isNotEmpty()) 0f else 1f
        } else {
            showOrHideQuickMsg(false)
            showOrHideEmoji(false)
            etInput.visibility = View.GONE
            tvInputEllipsize.visibility = View.GONE
            tvInputHint.alpha = 1f
        }
    }

    fun setInputTextColor(textColor: Int) {
        etInput.setTextColor(textColor)
        tvInputEllipsize.setTextColor(textColor)
    }

    fun setInputTextCursorDrawable(dRes: Int) {
        // API 29 and above has a public setter. Below it, reflection writes the private field;
        // runCatching swallows any failure, so the cursor keeps its current drawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            etInput.setTextCursorDrawable(dRes)
        } else {
            runCatching {
                val field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                field.isAccessible = true
                field.set(etInput, dRes)
            }
        }
    }

    fun showOrHideEmoji(show: Boolean) {
        if (show) {
            emojiBg.visibility = View.VISIBLE
            tbEmoji.visibility = View.VISIBLE
        } else {
            emojiBg.visibility = View.GONE
            tbEmoji.visibility = View.GONE
        }
    }

    fun showOrHideQuickMsg(show: Boolean) {
        if (show) {
            quickMsgTouchBg.visibility = View.VISIBLE
            tbQuickMsg.visibility = View.VISIBLE
        } else {
            quickMsgTouchBg.visibility = View.GONE
            tbQuickMsg.visibility = View.GONE
        }
    }

    fun inputSendIsShowing() = inputSendBg.visibility == View.VISIBLE
    fun setInputSendEnable(enable: Boolean) {
        // Stored in the tag for mainEvent to check; the icon changes to match.
        inputSendBg.tag = enable
        ivInputSend.setImageResource(if (enable) R.drawable.sm_svg_btn_send_318fe7 else R.drawable.sm_svg_btn_send_gray)
    }

    /**
     * Takes a View visibility constant and applies it to the icon, its background and the spacer
     * together.
     */
    fun setInputSendVisible(visibility: Int) {
        ivInputSend.visibility = visibility
        inputSendBg.visibility = visibility
        spaceInputSend.visibility = visibility
    }

    fun showOrHideBtnGift(show: Boolean) {
        if (show) {
            ivGift.visibility = View.VISIBLE
            giftBg.visibility = View.VISIBLE
        } else {
            ivGift.visibility = View.GONE
            giftBg.visibility = View.GONE
        }

    }

    fun setBtnGiftEnable(enable: Boolean) {
        // isSelected follows the enabled state for the icon's look; clicks depend on giftBg being
        // enabled.
        ivGift.isEnabled = enable
        ivGift.isSelected = enable
        giftBg.isEnabled = enable
    }

    /**
     * Moves text between the two views. Returns early if the requested view is already shown
     * (alpha 1 with the other at 0).
     */
    fun setInputEllipsize(isEditable: Boolean) {
        if (isEditable) {
            if (etInput.alpha == 1f && tvInputEllipsize.alpha == 0f) {
                return
            }
            // setText runs the text watcher, so spans are rebuilt on the restored text; the cursor
            // is then put at the end.
            etInput.setText(tvInputEllipsize.ellipsizeText)
            etInput.setSelection(etInput.text?.length ?: 0)
            etInput.alpha = 1f
            tvInputEllipsize.alpha = 0f
            tvInputEllipsize.ellipsizeText = ""
        } else {
            if (etInput.alpha == 0f && tvInputEllipsize.alpha == 1f) {
                return
            }
            // Empty text is treated as null, so the ellipsized view gets an empty string.
            val inputText = etInput.text?.takeIf { it.isNotEmpty() }
            if (inputText != null) {
                // Underline spans are stripped so the read-only view does not show them.
                inputText.getSpans(0, inputText.length, UnderlineSpan::class.java).forEach { span ->
                    inputText.removeSpan(span)
                }
            }
            // ellipsizeText is set before etInput is cleared. The watcher that runs on setText("")
            // then still sees text and keeps the hint hidden.
            tvInputEllipsize.ellipsizeText = inputText ?: ""
            tvInputEllipsize.alpha = 1f
            etInput.alpha = 0f
            etInput.setText("")
        }
    }

    fun setInputMarginStart(inputMarginStart: Int) {
        // Clones the current constraints and gives the three overlapping text views the same start
        // margin, so they stay aligned.
        ConstraintSet().apply {
            clone(this@RoomInputBar)
            setMargin(R.id.sm_et_input, ConstraintSet.START, inputMarginStart)
            setMargin(R.id.sm_tv_input_hint, ConstraintSet.START, inputMarginStart)
            setMargin(R.id.sm_tv_input_ellipsize, ConstraintSet.START, inputMarginStart)
        }.applyTo(this)
    }

    /**
     * Rebuilds spans on the current text, so an emoji that got no bitmap earlier and was drawn
     * transparent is looked up again.
     */
    fun notifySticker() {
        setTextSpan(etInput)
    }

    /*設定TextView的Span屬性，並顯示它*/
    private fun setTextSpan(editText: EditText) {
        // Captured before any span work, so the in-span checks below use the user's cursor
        // position.
        var sel = editText.selectionStart
        val emoSet = emojiAll

        val src = editText.text.toString()
        // 游標落在表情或@區段內時，改將游標移至文字末端
        var isSelSet = false
        /*初始化TextSpan*/
        indexParseByEmoji(emoSet, src, 0).forEach { pair ->
            val bitmap = emojiMap[pair.emoji] ?: putAndGetEmojiMap(Sticker(pair.resPath, pair.emoji))
            // A missing bitmap falls back to a transparent drawable, which still takes up the
            // emoji's space.
            val drawable = bitmap?.let { BitmapDrawable(editText.context.resources, it) } ?: ColorDrawable(Color.TRANSPARENT)
            // With size 60 and margin 3, the bounds are left 3, right 63, height 60.
            drawable.setBounds(emojiImgMarginStart, 0, emojiImgSize + emojiImgMarginStart, emojiImgSize)
            editText.text?.setMxImageSpan(drawable, pair.start, pair.end)
            // Only strictly inside counts: for a span from 4 to 8, a cursor at 5 matches, while 4
            // or 8 do not.
            if (!isSelSet && (sel >= pair.start + 1 && sel < pair.end)) {
                isSelSet = true
            }
        }
        // Old @ spans are removed before reparsing, so edited or deleted mentions lose their
        // background; emoji spans are not removed here.
        editText.text?.getSpans(0, editText.text!!.length, AtBackgroundSpan::class.java)?.forEach {
            editText.text?.removeSpan(it)
        }
        indexParseByAt(editText.text.toString()).forEach { pair ->
            editText.text?.setAtBackgroundSpan(editText.context, pair.start, pair.end)
            if (!isSelSet && (sel >= pair.start + 1 && sel < pair.end)) {
                isSelSet = true
            }
        }
        sel = if (isSelSet) editText.text?.length ?: 0 else sel
        // Clamps to the text length; a cursor at 10 in a 7-character text becomes 7.
        editText.setSelection(if (sel > (editText.text?.length ?: 0)) (editText.text?.length ?: 0) else sel)
        val ellipsizeTextLength = (tvInputEllipsize.ellipsizeText ?: "").length
        // The hint shows whenever the input is disabled, and also when it is enabled but both
        // views are empty.
        val hintAlpha = if (editText.isEnabled && (editText.text?.isNotEmpty() == true || ellipsizeTextLength > 0)) 0f else 1f
        tvInputHint.alpha = hintAlpha
    }
}
