/*
 * A dark rounded tip, built in code, that shows an info icon and a bold title in a horizontal
 * packed chain above a content line, in a vertical packed chain. show makes it visible at full
 * opacity and, with a positive delay, starts a 300 ms fade that ends with the view gone; hide
 * cancels any fade and hides it at once. The animator is created before the init block runs, so
 * show and hide can use it once the view exists.
 */
package net.ku.sm.activity.view.talk

import android.animation.ValueAnimator
import android.content.Context
import android.content.res.Resources
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat

import com.bumptech.glide.Glide

import net.ku.sm.R

class ChatClearTip : ConstraintLayout {
    private val icon: AppCompatImageView
    private val title: AppCompatTextView
    private val content: AppCompatTextView

    constructor(context: Context) : this(context, null, 0)

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    // Fades the tip out and hides it once fully transparent
    private val hideAni = ValueAnimator.ofFloat(
        1F, 0F
    ).apply {
        // Fades from 1 to 0 over 300 ms; the start delay is set by each show call.
        duration = 300
        addUpdateListener { animation ->
            val value = animation.animatedValue as? Float ?: return@addUpdateListener
            alpha = value
            // The animator ends on exactly 0, so the view leaves the layout only after a fade
            // completes; a cancel part way leaves a partial alpha that the next show resets.
            if (0F == value) {
                visibility = GONE
            }
        }
    }

    /**
     * Cancelling first means repeated calls restart the delay; a null, zero or negative delay
     * keeps the tip shown until hide.
     */
    fun show(hideDelayTime: Long?) {
        hideAni.cancel()
        alpha = 1F
        visibility = VISIBLE

        if (null == hideDelayTime || hideDelayTime <= 0) return
        hideAni.startDelay = hideDelayTime
        hideAni.start()
    }

    fun hide() {
        hideAni.cancel()
        visibility = GONE
    }

    init {
        icon = AppCompatImageView(context).apply {
            // Constraint layout params refer to views by id, so each child needs a non-zero id
            // before the constraints below are built.
            id = hashCode()
        }
        title = AppCompatTextView(context).apply {
            id = hashCode()
        }
        content = AppCompatTextView(context).apply {
            id = hashCode()
        }

        // An 18 dp square icon, packed to the left of the title and aligned with its bottom, 4 dp
        // higher to match the text baseline.
        var params = LayoutParams(
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 18F, Resources.getSystem().displayMetrics
            ).toInt(),
            TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 18F, Resources.getSystem().displayMetrics
            ).toInt()
        ).apply {
            startToStart = LayoutParams.PARENT_ID
            endToStart = title.id
            bottomToBottom = title.id
            marginEnd = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 5F, Resources.getSystem().displayMetrics
            ).toInt()
            bottomMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 4F, Resources.getSystem().displayMetrics
            ).toInt()
            horizontalChainStyle = LayoutParams.CHAIN_PACKED
        }
        icon.layoutParams = params
        Glide.with(icon.context).load(R.drawable.sm_icon_i).into(icon)
        addView(icon)

        params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            startToEnd = icon.id
            endToEnd = LayoutParams.PARENT_ID
            topToTop = LayoutParams.PARENT_ID
            // Title and content form a vertical packed chain, so the pair stays centred as a
            // block.
            bottomToTop = content.id
            bottomMargin = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10F, Resources.getSystem().displayMetrics
            ).toInt()
            verticalChainStyle = LayoutParams.CHAIN_PACKED
        }
        title.apply {
            layoutParams = params
            gravity = Gravity.CENTER
            minHeight = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 25F, Resources.getSystem().displayMetrics
            ).toInt()
            typeface = Typeface.DEFAULT_BOLD
            setTextColor(ContextCompat.getColor(context, R.color.sm_color_white))
            textSize = 16F
            setText(R.string.sm_room_chat_clear_tip_title)
        }
        addView(title)

        params = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT
        ).apply {
            startToStart = LayoutParams.PARENT_ID
            endToEnd = LayoutParams.PARENT_ID
            bottomToBottom = LayoutParams.PARENT_ID
            // The content line spans the full width under the title and is centred by the two
            // horizontal constraints.
            topToBottom = title.id
        }
        content.apply {
            layoutParams = params
            setTextColor(ContextCompat.getColor(context, R.color.sm_color_white))
            textSize = 15F
            setText(R.string.sm_room_chat_clear_tip_content)
        }
        addView(content)

        background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.sm_color_99000000))
            cornerRadius = TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 10F, Resources.getSystem().displayMetrics
            )
        }

        val padding = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 25F, Resources.getSystem().displayMetrics
        ).toInt()
        // 25 dp on every side keeps the text clear of the 10 dp rounded corners.
        setPadding(padding, padding, padding, padding)
    }
}
