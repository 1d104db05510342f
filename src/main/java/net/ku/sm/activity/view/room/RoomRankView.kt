/*
 * Shows the donation ranking for one live room as a swipeable page, with a fallback image and text
 * when the ranking is empty. Each fetch sends an Info(liveId, 6) request through Repo, and the
 * callback does not touch the views directly: it queues a Runnable in updateEvent. updateDataView
 * then runs the queued Runnables on the UI thread. The page callbacks gate that drain through
 * stopUpdate, so a response that arrives while the page is unselected or mid-swipe waits until
 * onPageIdle.
 */
package net.ku.sm.activity.view.room

import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.util.LinkedList

import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.view.rank.RankDonateAdapter
import net.ku.sm.activity.view.rank.RankDonateItemDecoration
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.req.Info
import net.ku.sm.service.resp.InfoResp
import net.ku.sm.ui.SwipeViewPagerContentLayout

class RoomRankView(private val liveId: Int, context: Context) : SwipeViewPagerContentLayout(context) {
    /**
     * Set true by onPageUnSelected and reset by onPageIdle; while true, a response is only queued,
     * unless the fetch was forced.
     */
    private var stopUpdate = false
    private val rvRank = RecyclerView(context).apply {
        id = ViewCompat.generateViewId()
    }

    private val imgNoData = AppCompatImageView(context).apply {
        id = ViewCompat.generateViewId()
    }

    private val tvNoData = TextView(context).apply {
        id = ViewCompat.generateViewId()
    }

    /**
     * Lazy, so the adapter is first built when initRvRank assigns it during init.
     */
    private val donateAdapter: RankDonateAdapter by lazy {
        RankDonateAdapter(
            ContextCompat.getColor(context, R.color.sm_color_aaa),
            ContextCompat.getColor(context, R.color.sm_color_black),
            ContextCompat.getColor(context, R.color.sm_color_dfdfdf),
            ContextCompat.getColor(context, R.color.sm_color_tone_third),
            ContextCompat.getDrawable(context, R.color.sm_color_f1f9ff),
            ContextCompat.getDrawable(context, R.color.sm_color_transparent)
        )
    }

    /**
     * Holds pending view updates, filled from the network callback and run on the UI thread. It is
     * cleared at the start of every fetch and on unselect, so an update that was not yet applied
     * is dropped.
     */
    private val updateEvent = LinkedList<Runnable>()

    init {
        setBackgroundColor(ContextCompat.getColor(context, R.color.sm_color_fbfbfb))
        // All three children start GONE, so the page stays blank until the first response decides
        // between the list and the no-data views.
        addView(initRvRank())
        addView(initImgNoData())
        addView(initTvNoData())
    }

    private fun initRvRank(): RecyclerView = rvRank.apply {
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.MATCH_PARENT,
            ConstraintLayout.LayoutParams.MATCH_PARENT
        )

        setHasFixedSize(true)
        addItemDecoration(RankDonateItemDecoration())
        layoutManager = LinearLayoutManager(context)
        adapter = donateAdapter
        visibility = View.GONE
    }

    private fun initImgNoData(): AppCompatImageView = imgNoData.apply {
        context.resources.getDimensionPixelSize(R.dimen.sm_beauty_intro_info_no_date_data_size)
            .let { size ->
                layoutParams = ConstraintLayout.LayoutParams(size, size).apply {
                    topToTop = ConstraintLayout.LayoutParams.PARENT_ID
                    startToStart = ConstraintLayout.LayoutParams.PARENT_ID
                    endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
                    bottomToTop = tvNoData.id
                    verticalBias = 0.45F
                    verticalChainStyle = ConstraintLayout.LayoutParams.CHAIN_PACKED
                }
            }
        setImageResource(R.drawable.sm_svg_icon_gift_record)
        visibility = View.GONE
    }

    private fun initTvNoData(): TextView = tvNoData.apply {
        layoutParams = ConstraintLayout.LayoutParams(
            ConstraintLayout.LayoutParams.WRAP_CONTENT,
            ConstraintLayout.LayoutParams.WRAP_CONTENT
        ).apply {
            bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID
            startToStart = ConstraintLayout.LayoutParams.PARENT_ID
            endToEnd = ConstraintLayout.LayoutParams.PARENT_ID
            topToBottom = imgNoData.id
            constrainedWidth = true
            setMargins(
                0, context.resources.getDimensionPixelSize(
                    R.dimen.sm_beauty_intro_info_no_date_data_margin_bottom
                ), 0, 0
            )
        }

        setTextSize(TypedValue.COMPLEX_UNIT_SP, 14F)
        setTextColor(ContextCompat.getColor(context, R.color.sm_color_black))
        typeface = Typeface.DEFAULT_BOLD
        setText(R.string.sm_beauty_introduction_no_donate_msg)
        visibility = View.GONE
    }

    /**
     * forceUpdate applies the response even while stopUpdate is set. scrollToTop moves the list
     * back to its first row once the new data is shown.
     */
    private fun getRankData(forceUpdate: Boolean = false, scrollToTop : Boolean = false) {
        updateEvent.clear()
        val rs = Repo.rs(
            Info(liveId, 6)
        )
        rs.sendPRs(rs.action, Callback.create(InfoResp::class.java, this, { resp: InfoResp? ->
            SmApp.logger.error("check??? onMessage ${resp === null }, $stopUpdate")
            // A null response queues nothing, so the views keep whatever state they already had.
            resp?.let { t ->
                updateEvent.add {
                    // A null or empty ldb shows the no-data image and text instead of the list.
                    t.ldb.takeIf { ldb ->
                        ldb.isNullOrEmpty().not()
                    }?.let {
                        donateAdapter.updateList(t.ldb)
                        imgNoData.visibility = View.GONE
                        tvNoData.visibility = View.GONE
                        rvRank.visibility = View.VISIBLE
                        if (scrollToTop) {
                            rvRank.scrollToPosition(0)
                        }
                    } ?: run {
                        imgNoData.visibility = View.VISIBLE
                        tvNoData.visibility = View.VISIBLE
                        rvRank.visibility = View.GONE
                    }
                }
                // When this is skipped, the queued Runnable waits for onPageIdle, or is discarded
                // if the page is unselected first.
                if (stopUpdate.not() || forceUpdate) {
                    updateDataView()
                }
            }
        }, timeout = rs.timeout, timeoutCb = rs.timeoutCb, sendFailCb = rs.sendFailCb))
    }

    fun updateViewData(focusUpdate : Boolean, scrollToTop : Boolean) {
        getRankData(focusUpdate, scrollToTop)
    }

    fun scrollToTop() {
        rvRank.scrollToPosition(0)
    }

    /**
     * The context must be an Activity, or this cast throws. poll takes entries from the head, so
     * queued updates run in the order they arrived.
     */
    private fun updateDataView() {
        (context as Activity).runOnUiThread {
            while (updateEvent.isNotEmpty()) {
                updateEvent.poll()?.run()
            }
        }
    }

    override fun onPageSelected() {
        // Every selection refetches without forcing, so the result still waits if a swipe is in
        // progress.
        getRankData(scrollToTop = true)
    }

    override fun onPageUnSelected() {
        // Discarding pending updates keeps a hidden page from changing; the next selection fetches
        // fresh data anyway.
        stopUpdate = true
        updateEvent.clear()
    }

    override fun onPageDragging() {
        // do nothing
    }

    override fun onPageIdle() {
        // Applies any response that was queued while the page was being dragged.
        stopUpdate = false
        updateDataView()
    }

    override fun touchDownOnBackgroundAtPosition(x: Float, y: Float) {
        // do nothing
    }

    override fun clickOnBackgroundAtPosition(x: Float, y: Float) {
        // do nothing
    }
}
