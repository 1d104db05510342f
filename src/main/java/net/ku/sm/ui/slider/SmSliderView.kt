/*
 * A ConstraintLayout that switches between a collapsed state, where a horizontal RecyclerView
 * strip is shown, and an expanded state, where clContent arranges added views through a Flow
 * helper. Construction inflates the layout, reads viewMode and slider_horizontal_bias from XML and
 * applies both to child layout params. In sticker mode, expand() moves the toggle button, the
 * toggle and their placeholder Space into clContent and adds the Space to the Flow, and collapse()
 * moves them back into this view. addContentView places new views in the Flow ahead of that Space,
 * so the toggle's slot stays last.
 */
package net.ku.sm.ui.slider

import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.Space
import android.widget.ToggleButton
import androidx.constraintlayout.helper.widget.Flow
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.sm.R

/**
 * Values for the viewMode attribute; setMode, expand, collapse and clearContentView treat any
 * value other than SLIDER_STICKER_MODE like SLIDER_NORMAL_MODE.
 */
const val SLIDER_NORMAL_MODE: Int = 0
const val SLIDER_STICKER_MODE: Int = 1

class SmSliderView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    ConstraintLayout(context, attrs, defStyleAttr) {
    val btnVisible: View
    val tbVisible: ToggleButton
    private val vVisibleBg: Space
    val rvSlider: RecyclerView
    val clContent: ConstraintLayout
    val flowContent: Flow
    /**
     * Set only in init from XML, so the mode cannot change after construction.
     */
    private var mViewMode = SLIDER_NORMAL_MODE
    private var sliderHorizontalBias = 0f

    init {
        background = ColorDrawable(ContextCompat.getColor(getContext(), R.color.sm_color_tone_first_background))
        LayoutInflater.from(getContext()).inflate(R.layout.sm_layout_slider, this)
        btnVisible = this.findViewById(R.id.sm_visible_bg)
        tbVisible = this.findViewById(R.id.sm_tb_visible)
        vVisibleBg = this.findViewById(R.id.sm_visible_bg_position)
        rvSlider = this.findViewById(R.id.sm_rv_slider)
        rvSlider.setHasFixedSize(true)
        rvSlider.layoutManager = LinearLayoutManager(rvSlider.context, RecyclerView.HORIZONTAL, false)
        // Clicking the btnVisible view flips tbVisible, so the button and the toggle act as one
        // control.
        btnVisible.setOnClickListener { this.tbVisible.isChecked = !this.tbVisible.isChecked }
        clContent = findViewById(R.id.sm_cl_content)
        flowContent = findViewById(R.id.sm_flow_content)

        // If reading an attribute throws, the catch keeps the defaults, and recycle() in finally
        // still releases the TypedArray.
        context.theme.obtainStyledAttributes(attrs, R.styleable.SmSliderView, 0, 0).apply {
            try {
                mViewMode = getInt(R.styleable.SmSliderView_viewMode, SLIDER_NORMAL_MODE)
                sliderHorizontalBias = getFloat(R.styleable.SmSliderView_slider_horizontal_bias, 0f)
            } catch (_: Throwable) {
            } finally {
                recycle()
            }
        }
        // These run only after the attributes are read, because both apply the values just loaded.
        setMode()
        setSliderHorizontalBias()
    }

    private fun setMode() {
        // In sticker mode clContent ends at the parent's end. Otherwise it ends at btnVisible's
        // start, so the content never runs under the button.
        val lp = clContent.layoutParams as LayoutParams
        if (mViewMode == SLIDER_STICKER_MODE) {
            lp.endToStart = LayoutParams.UNSET
            lp.endToEnd = LayoutParams.PARENT_ID
        } else {
            lp.endToStart = btnVisible.id
            lp.endToEnd = LayoutParams.UNSET
        }
    }

    private fun setSliderHorizontalBias() {
        (rvSlider.layoutParams as? LayoutParams)?.horizontalBias = sliderHorizontalBias
    }

    /**
     * The Space gets the same size as the button, so the Flow slot it holds matches the button's
     * footprint.
     */
    fun setBtnVisibleSize(w: Int, h: Int) {
        btnVisible.layoutParams.let {
            it.width = w
            it.height = h
        }
        vVisibleBg.layoutParams.let {
            it.width = w
            it.height = h
        }
    }

    fun showBtnVisible() {
        btnVisible.visibility = VISIBLE
        vVisibleBg.visibility = VISIBLE
        tbVisible.visibility = VISIBLE
    }

    fun hideBtnVisible() {
        btnVisible.visibility = GONE
        vVisibleBg.visibility = GONE
        tbVisible.visibility = GONE
        // Hiding also leaves the toggle checked.
        tbVisible.isChecked = true
    }

    fun btnVisibleIsShowing() = tbVisible.visibility == VISIBLE

    fun addContentView(itemView: View) {
        // Flow refers to children by id, so the view needs an id before it is referenced.
        itemView.id = itemView.hashCode()
        clContent.addView(itemView)
        flowContent.referencedIds = flowContent.referencedIds.toMutableList().apply {
            // The new id goes just before the Space: with [a, b, S] the result is [a, b, new, S].
            // When the Space is not referenced, indexOf gives -1 and the id is appended.
            add(this.indexOf(vVisibleBg.id).takeIf { it > -1 } ?: this.size, itemView.id)
        }.toIntArray()
        // The new view copies the Flow's visibility, so it does not appear while the rest of the
        // content is hidden.
        itemView.visibility = flowContent.visibility
    }

    fun clearContentView() {
        // removeAllViews also drops the Flow helper and, after a sticker-mode expand, the toggle
        // views, so these are re-added below.
        clContent.removeAllViews()
        // The toggle views live inside clContent only while it is expanded in sticker mode, so
        // only then does the Flow reset to just the Space.
        if (clContent.visibility == VISIBLE && mViewMode == SLIDER_STICKER_MODE) {
            flowContent.referencedIds = intArrayOf(vVisibleBg.id)
            clContent.addView(btnVisible)
            clContent.addView(tbVisible)
            clContent.addView(vVisibleBg)
        }
        clContent.addView(flowContent)
    }

    fun expand() {
        // The parent check stops a second expand from moving the views again. A View can have only
        // one parent, so each view is removed before it is added.
        if (mViewMode == SLIDER_STICKER_MODE && btnVisible.parent != clContent) {
            removeView(btnVisible)
            removeView(tbVisible)
            removeView(vVisibleBg)

            clContent.addView(btnVisible)
            clContent.addView(tbVisible)
            clContent.addView(vVisibleBg)

            // Going through a set keeps the Space id unique, and the set's insertion order appends
            // it after the existing ids.
            flowContent.referencedIds = flowContent.referencedIds.toMutableSet().apply {
                add(vVisibleBg.id)
            }.toIntArray()
        }
        rvSlider.visibility = GONE
        clContent.visibility = VISIBLE
    }

    fun collapse() {
        if (mViewMode == SLIDER_STICKER_MODE) {
            // In sticker mode the Space is dropped from the Flow and the views are detached from
            // clContent before addView, because a view that already has a parent cannot be added
            // again.
            flowContent.referencedIds = flowContent.referencedIds.toMutableSet().apply {
                remove(vVisibleBg.id)
            }.toIntArray()

            clContent.removeView(btnVisible)
            clContent.removeView(tbVisible)
            clContent.removeView(vVisibleBg)

            addView(btnVisible)
            addView(tbVisible)
            addView(vVisibleBg)
        }

        rvSlider.visibility = VISIBLE
        clContent.visibility = GONE
    }

    fun enableScrollBar(enable: Boolean) {
        rvSlider.isHorizontalScrollBarEnabled = enable
    }
}
