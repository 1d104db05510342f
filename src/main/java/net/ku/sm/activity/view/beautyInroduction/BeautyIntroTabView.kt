/*
 * A two-tab strip for photo and donate that inflates its own layout, bolds the chosen tab's label
 * and moves one shared underline beneath it. A tap on either tab background first updates the
 * visuals through changeTabSelectStatus and then reports the tab constant to the
 * OnTabClickListener, if one is set. preClickBySelectType drives that same path by simulating the
 * tap. selectType starts as BeautyIntroPhoto and records the last tab passed to
 * changeTabSelectStatus.
 */
package net.ku.sm.activity.view.beautyInroduction

import android.content.Context
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import net.ku.sm.R
import net.ku.sm.util.extensions.addTouchAlphaEffect

class BeautyIntroTabView : ConstraintLayout {

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        LayoutInflater.from(context).inflate(R.layout.sm_beauty_intro_tab_view, this)
        setBackgroundColor(ContextCompat.getColor(context, R.color.sm_color_tone_first_background))
        // The lazy view lookups first resolve here, so inflation must come before this call or
        // findViewById finds nothing.
        changeTabSelectStatus(selectType)

        photoTypeBg.setOnClickListener {
            changeTabSelectStatus(BeautyIntroPhoto)
            listener?.onClick(BeautyIntroPhoto)
        }
        donateTypeBg.setOnClickListener {
            changeTabSelectStatus(BeautyIntroDonate)
            listener?.onClick(BeautyIntroDonate)
        }
    }

    /**
     * Both shorter constructors pass a default style of 0 to the full constructor, so every path
     * inflates the layout and wires the clicks.
     */
    constructor(context: Context) : this(context, null, 0)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

    private var selectType = BeautyIntroPhoto
    private val photoTypeBg: View by lazy { findViewById(R.id.sm_photo_type_bg) }
    private val imgPhotoType: AppCompatImageView by lazy { findViewById(R.id.sm_img_photo_type) }
    private val tvPhotoType: TextView by lazy { findViewById(R.id.sm_tv_photo_type) }
    private val donateTypeBg: View by lazy { findViewById(R.id.sm_donate_type_bg) }
    private val imgDonateType: AppCompatImageView by lazy { findViewById(R.id.sm_img_donate_type) }
    private val tvDonateType: TextView by lazy { findViewById(R.id.sm_tv_donate_type) }
    private val selectLine: View by lazy { findViewById(R.id.sm_select_line) }

    /**
     * performClick runs the tap listener, so the listener is notified too; a value other than the
     * two constants does nothing.
     */
    fun preClickBySelectType(selectType: Int) {
        when(selectType) {
            BeautyIntroPhoto -> photoTypeBg.performClick()
            BeautyIntroDonate -> donateTypeBg.performClick()
        }
    }

    /**
     * Resets both tabs to a regular typeface with a touch effect that leaves out selectLine, and
     * hides the line. For a known constant it bolds that tab and reattaches its effect with
     * selectLine included. For example, 1 bolds the donate label and anchors the line to
     * donateTypeBg. Any other value is still stored, but no tab is bolded and the line stays
     * hidden.
     */
    fun changeTabSelectStatus(selectType: Int) {
        this.selectType = selectType
        tvPhotoType.typeface = Typeface.DEFAULT
        tvDonateType.typeface = Typeface.DEFAULT
        photoTypeBg.addTouchAlphaEffect(listOf(imgPhotoType, tvPhotoType))
        donateTypeBg.addTouchAlphaEffect(listOf(imgDonateType, tvDonateType))
        selectLine.visibility = View.GONE
        when(selectType) {
            BeautyIntroPhoto -> {
                tvPhotoType.typeface = Typeface.DEFAULT_BOLD
                photoTypeBg.addTouchAlphaEffect(listOf(imgPhotoType, tvPhotoType, selectLine))
                photoTypeBg
            }
            BeautyIntroDonate-> {
                tvDonateType.typeface = Typeface.DEFAULT_BOLD
                donateTypeBg.addTouchAlphaEffect(listOf(imgDonateType, tvDonateType, selectLine))
                donateTypeBg
            }
            else -> null
        }?.let { topView ->
            // Align the select line under the chosen tab
            selectLine.apply {
                (layoutParams as? ConstraintLayout.LayoutParams)?.apply {
                    // Constraining both edges to the tab's id centres the line under that tab, and
                    // assigning layoutParams back applies the change.
                    startToStart = topView.id
                    endToEnd = topView.id
                    // The line becomes visible only when its params are ConstraintLayout params;
                    // otherwise it stays GONE.
                    selectLine.visibility = View.VISIBLE
                }?.let { layoutParams = it }
            }
        }
    }

    /**
     * Receives BeautyIntroPhoto or BeautyIntroDonate after the tab visuals have already been
     * updated.
     */
    interface OnTabClickListener {
        fun onClick(selectType: Int)
    }

    /**
     * Stays null until setListener is called; taps still switch tabs without it.
     */
    private var listener: OnTabClickListener? = null

    /**
     * Replaces any earlier listener, so only one receives taps.
     */
    fun setListener(l: OnTabClickListener) {
        this.listener = l
    }
}
