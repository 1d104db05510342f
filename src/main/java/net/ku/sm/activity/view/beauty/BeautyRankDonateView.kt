/*
 * Shows a donation ranking list inside a panel with a translucent fill and rounded top corners,
 * plus a close button. The constructor inflates the layout, binds the child views, then wires the
 * list and the close button. updateData fills the list and shows the "no data" image and text only
 * when the list is empty. close() and reset() both go through the close button's click handler, so
 * hiding the view and notifying the listener follow one path.
 */
package net.ku.sm.activity.view.beauty

import android.content.Context
import android.graphics.drawable.GradientDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import net.ku.sm.R
import net.ku.sm.activity.view.rank.RankDonateAdapter
import net.ku.sm.activity.view.rank.RankDonateItemDecoration
import net.ku.sm.data.ws.response.WsData
import net.ku.sm.util.extensions.toPxFloat

class BeautyRankDonateView : ConstraintLayout {

    interface OnClickListener {
        fun close()
    }

    /**
     * Built during property initialization, before the constructor body runs, with colors and
     * drawables resolved from the superclass's context; each argument's role is set by
     * RankDonateAdapter.
     */
    private val donateAdapter = RankDonateAdapter(
        ContextCompat.getColor(context, R.color.sm_color_white),
        ContextCompat.getColor(context, R.color.sm_color_white),
        ContextCompat.getColor(context, R.color.sm_color_737272),
        ContextCompat.getColor(context, R.color.sm_color_6eb9ff),
        ContextCompat.getDrawable(context, R.color.sm_color_59000000),
        ContextCompat.getDrawable(context, R.color.sm_color_transparent)
    )

    private lateinit var rvRankDonate: RecyclerView
    private lateinit var imgNoData: AppCompatImageView
    private lateinit var tvNoData: TextView
    private lateinit var imgRankDonateClose: AppCompatImageView

    private var listener: OnClickListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attributeSet: AttributeSet?) : this(
        context, attributeSet, 0
    )

    constructor(context: Context, attributeSet: AttributeSet?, defStyleAttr: Int) : super(
        context, attributeSet, defStyleAttr
    ) {
        LayoutInflater.from(context)
            .inflate(R.layout.sm_layout_beauty_rank_donate, this)

        // Must run before the list and the close button are configured below, because touching an
        // unassigned lateinit field throws.
        initView()

        background = GradientDrawable().apply {
            setColor(ContextCompat.getColor(context, R.color.sm_color_b3000000))
            // GradientDrawable takes x/y radius pairs in the order top-left, top-right,
            // bottom-right, bottom-left, so only the top two corners get the 10dp rounding.
            cornerRadii = floatArrayOf(
                10.dp, 10.dp,
                10.dp, 10.dp,
                0.dp, 0.dp,
                0.dp, 0.dp
            )
        }

        rvRankDonate.apply {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(context)
            adapter = donateAdapter

            addItemDecoration(RankDonateItemDecoration().apply {
                setFirstSpaceTop(-10.dp)
            })
        }

        imgRankDonateClose.setOnClickListener {
            // Returns early if the view is already hidden, so repeated close() or reset() calls
            // notify the listener only once per hide.
            if (View.GONE == visibility)
                return@setOnClickListener

            visibility = View.GONE
            listener?.close()
        }
    }

    private fun initView() {
        rvRankDonate = findViewById(R.id.sm_rv_rank_donate)
        imgNoData = findViewById(R.id.sm_img_no_data)
        tvNoData = findViewById(R.id.sm_tv_no_data)
        imgRankDonateClose = findViewById(R.id.sm_img_rank_donate_close)
    }

    fun setListener(listener: OnClickListener) {
        this.listener = listener
    }

    fun updateData(data: List<WsData.LDB>) {
        // Jumps back to the first row so a newly loaded list is shown from the top.
        rvRankDonate.scrollToPosition(0)
        donateAdapter.updateList(data)

        val visibility = if (data.isEmpty())
            View.VISIBLE
        else
            View.GONE
        imgNoData.visibility = visibility
        tvNoData.visibility = visibility
    }

    fun scrollToPosition(position: Int) {
        rvRankDonate.scrollToPosition(position)
    }

    fun close() {
        imgRankDonateClose.performClick()
    }

    /**
     * Empties the list and hides the empty-state views before closing, so a later updateData
     * starts from a blank panel.
     */
    fun reset() {
        donateAdapter.updateList(emptyList())

        imgNoData.visibility = View.GONE
        tvNoData.visibility = View.GONE

        imgRankDonateClose.performClick()
    }
}

/**
 * Converts through toPxFloat; it is used here for the corner radii and the first item's top
 * spacing.
 */
private val Int.dp: Float get() = toPxFloat()
