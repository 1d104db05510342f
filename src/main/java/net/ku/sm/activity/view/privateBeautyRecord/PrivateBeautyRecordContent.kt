/*
 * Shows a paged list of private beauty records for one record mode, with two week tabs and an
 * empty-state icon and text. Construction and page selection go through changeSelectType, which
 * sets the empty-state look and then changeSelectWeekType, which styles the tabs and calls
 * getRsData. getRsData clears the adapter, sends a request through Repo and, on the UI thread,
 * fills the adapter and shows either the list or the no-data group. selectType and selectWeek are
 * shared state read both when the request is built and when its response arrives.
 */
package net.ku.sm.activity.view.privateBeautyRecord

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.utils.widget.ImageFilterView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import net.ku.ku.module.common.util.exts.findView
import net.ku.sm.R
import net.ku.sm.activity.ViewContract
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback
import net.ku.sm.service.req.CstPR
import net.ku.sm.service.req.FirstPR
import net.ku.sm.service.resp.FirstPRResp
import net.ku.sm.ui.SwipeViewPagerContentLayout
import net.ku.sm.util.ViewDataChange
import net.ku.sm.util.secToMin

@SuppressLint("ViewConstructor")
class PrivateBeautyRecordContent(context: Context, selectedType: Int) :
    SwipeViewPagerContentLayout(context),
    ViewDataChange {

    /**
     * Fixed from the constructor; changeSelectType reassigns it, but only with its current value
     * in the shown code.
     */
    private var selectType = selectedType // 目前選擇的選項
    private var selectWeek = OneWeek // 目前週次

    private val adapter: PrivateBeautyAdapter by lazy { PrivateBeautyAdapter() }

    /**
     * Stays null unless the hosting context implements ViewContract.
     */
    private var viewListener: ViewContract? = null

    private val tvFirstWeek: AppCompatTextView by findView(R.id.sm_tv_first_week)
    private val tvSecondWeek: AppCompatTextView by findView(R.id.sm_tv_second_week)
    private val tabSelectLine: ImageFilterView by findView(R.id.sm_tab_select_line)
    private val rvPrivateBeautyRecord: RecyclerView by findView(R.id.sm_rv_private_beauty_record)
    private val ivNoData: AppCompatImageView by findView(R.id.sm_iv_no_data)
    private val tvNoData: TextView by findView(R.id.sm_tv_no_data)
    private val noDataGroup: Group by findView(R.id.sm_no_data_group)

    init {
        if (context is ViewContract) {
            this.viewListener = context
        }

        // The layout is inflated before initRvRecord and setViw so that the findView-backed
        // properties they touch resolve to inflated children.
        inflate(context, R.layout.sm_layout_private_beauty_record_content, this)
        initRvRecord()
        setViw()

        changeSelectType(selectType)
    }

    private fun initRvRecord() {
        with(rvPrivateBeautyRecord) {
            layoutManager = LinearLayoutManager(context)

            adapter = this@PrivateBeautyRecordContent.adapter
        }
    }

    private fun setViw() {
        tvFirstWeek.setOnClickListener {
            changeSelectWeekType(OneWeek, tvFirstWeek)
        }
        tvSecondWeek.setOnClickListener {
            changeSelectWeekType(TwoWeek, tvSecondWeek)
        }
    }

    /**
     * Only modes 14 and 15 change the empty-state icon and text; any other mode leaves them as
     * they are. Every call resets the week to OneWeek and triggers a fetch.
     */
    private fun changeSelectType(type: Int) {
        selectType = type
        when (selectType) {
            // 取得紀錄
            14 -> {
                Glide.with(context).load(R.drawable.sm_icon_18_grey).into(ivNoData)
                tvNoData.setText(R.string.sm_private_beauty_record_item_get_no_data)
            }
            // 使用紀錄
            15 -> {
                Glide.with(context).load(R.drawable.sm_icon_privateclock_grey).into(ivNoData)
                tvNoData.setText(R.string.sm_private_beauty_record_item_use_no_data)
            }
        }
        changeSelectWeekType(OneWeek, tvFirstWeek)
    }

    private fun updateTips(leftTime: String, useTime: String = "") {
    }

    private fun changeSelectWeekType(week: Int, view: TextView) {
        selectWeek = week
        // Both tabs are reset first so that only the tapped tab ends up bold.
        tvFirstWeek.typeface = Typeface.DEFAULT
        tvSecondWeek.typeface = Typeface.DEFAULT
        view.typeface = Typeface.DEFAULT_BOLD
        // 選線
        with(tabSelectLine) {
            // Pinning both ends of the underline to the tapped tab's id centres it under that tab;
            // reassigning layoutParams makes the change take effect.
            layoutParams = (layoutParams as ConstraintLayout.LayoutParams).apply {
                startToStart = view.id
                endToEnd = view.id
            }
        }
        getRsData()
    }

    /**
     * reconnect: 是否為重新連線
     */
    private fun getRsData(reconnect: Boolean = false) {
        when (selectType) {
            14 -> {
                // Old rows are cleared and the list hidden before the request, so rows from the
                // previous mode or week never show while a response is pending.
                adapter.updateGetList(list = emptyList(), mLeftTime = "")
            }

            else -> {
                adapter.updateUseList(list = emptyList(), mLeftTime = "", mUseTime = "", mSelectWeek = OneWeek)
            }
        }

        rvPrivateBeautyRecord.visibility = View.GONE

        // Both request types carry the same mode and week; only reconnect sends CstPR.
        val rs = if (reconnect) {
            Repo.rs(
                CstPR(
                    mode = selectType,
                    drt = selectWeek
                )
            )
        } else {
            FirstPR(
                mode = selectType,
                drt = selectWeek
            ).run {
                Repo.rs(this)
            }
        }
        rs.sendPRs(
            rs.action,
            Callback.create(
                FirstPRResp::class.java,
                this,
                { resp: FirstPRResp? ->
                    (context as? Activity)?.runOnUiThread {
                        resp?.let {
                            // selectType and selectWeek are read when the response arrives, not
                            // when it was sent.
                            when (selectType) {
                                14 -> {
                                    adapter.updateGetList(
                                        list = resp.ppr,
                                        mLeftTime = secToMin(resp.ppb),
                                    )
                                }

                                else -> {
                                    // The use time is the sum of pp over all wpr entries, e.g.
                                    // entries with pp 60 and 120 give 180 before secToMin converts
                                    // it.
                                    val leftPrivateBeauty = resp.wpr.map { it.pp }.sum()
                                    adapter.updateUseList(
                                        list = resp.wpr,
                                        mLeftTime = secToMin(resp.ppb),
                                        mUseTime = secToMin(leftPrivateBeauty),
                                        mSelectWeek = selectWeek
                                    )
                                }
                            }

                            rvPrivateBeautyRecord.scrollToPosition(0)
                        }

                        // A null response leaves the adapter cleared, so this branch then shows
                        // the no-data group.
                        if (adapter.itemCount > 0) {
                            rvPrivateBeautyRecord.visibility = View.VISIBLE
                            noDataGroup.visibility = View.GONE
                        } else {
                            rvPrivateBeautyRecord.visibility = View.GONE
                            noDataGroup.visibility = View.VISIBLE
                        }
                    }
                },
                timeout = rs.timeout,
                timeoutCb = rs.timeoutCb,
                sendFailCb = rs.sendFailCb
            )
        )
    }

    override fun onPageSelected() {
        // Reselecting the page returns to the first week tab and refetches.
        changeSelectType(selectType)
    }

    override fun onPageUnSelected() {
        // Only the stored week is reset here; tab styling stays until the page is selected again.
        selectWeek = OneWeek
        rvPrivateBeautyRecord.scrollToPosition(0)
    }

    override fun reconnect(fromCloseAll: Boolean) {
        // Refetches for the current mode and week using the reconnect request.
        getRsData(true)
    }

    override fun maintainOver() {
        reconnect(true)
    }

    override fun onDataChange() {

    }

    override fun onPageDragging() {
    }

    override fun clickOnBackgroundAtPosition(x: Float, y: Float) {
    }

    override fun maintain() {
    }

    override fun touchDownOnBackgroundAtPosition(x: Float, y: Float) {
    }
}
