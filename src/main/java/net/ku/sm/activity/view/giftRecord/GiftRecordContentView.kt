/*
 * Shows gift records in a RecyclerView inside a swipeable pager page, loading them through a
 * repository request whose type depends on how the load was triggered. getRsData sends the
 * request, and its callback caches the response and queues a UI update in updateEvent instead of
 * applying it at once; updateDataView drains that queue on the UI thread. The page callbacks
 * toggle stopUpdate, so updates that arrive while the page is leaving wait until onPageIdle, and
 * onPageUnSelected throws them away. Starting a new request clears updates still queued from
 * earlier ones.
 */
package net.ku.sm.activity.view.giftRecord

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import androidx.constraintlayout.widget.Group
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.math.BigDecimal
import java.util.LinkedList
import net.ku.ku.module.common.util.exts.findView
import net.ku.sm.R
import net.ku.sm.SmApp
import net.ku.sm.activity.ViewContract
import net.ku.sm.data.Repo
import net.ku.sm.data.SmCache
import net.ku.sm.service.Callback
import net.ku.sm.service.req.CGR
import net.ku.sm.service.req.CstGR
import net.ku.sm.service.req.FirstGR
import net.ku.sm.service.resp.FirstGRResp
import net.ku.sm.ui.SwipeViewPagerContentLayout
import net.ku.sm.util.ViewDataChange
import net.ku.sm.value.Constant
import net.ku.sm.value.SMLocale

internal class GiftRecordContentView(
    context: Context,
    val firstLBdrt: Int
) : SwipeViewPagerContentLayout(context), ViewDataChange {
    private val rvRecord by findView<RecyclerView>(R.id.rvRecord)
    private val smGroupGiftRecordNoData by findView<Group>(R.id.sm_group_gift_record_no_data)
    /**
     * Range code of the latest request, set by getRsData.
     */
    private var currentRange = 2
    private var stopUpdate = false
    private val updateEvent = LinkedList<Runnable>()
    private val giftRecordAdapter by lazy {
        GiftRecordAdapter()
    }

    private var viewListener: ViewContract? = null

    init {
        if (context is ViewContract) {
            viewListener = context
        }
        LayoutInflater.from(context).inflate(R.layout.sm_main_gift_record_content_layout, this)
        initView()
    }

    private fun initView() {
        initRecordList()
        getRsData(firstLBdrt, true, forceUpdate = true)
    }

    /**
     * Formats the total line with the range label and the formatted point sum, then splits it at
     * the full-width colon into a label that keeps its colon and a value. The formatted text must
     * contain that colon, or array[1] fails. For the Vietnamese locale the "Gần " prefix is
     * removed from the label first.
     */
    fun getTotalArrayStr(range: String, point: BigDecimal): List<String> {
        var rangeRef = range
        if (SmApp.appLocale == SMLocale.VN) {
            rangeRef = range.replace("Gần ", "")
        }
        val totalTxt = context.getString(R.string.sm_gift_record_output_point)
        val total = String.format(totalTxt, rangeRef, Constant.decimalFormat(point))
        val array = total.split("：")
        val size = array.size
        return listOf(
            "${array[0]}：",
            array[1],
        )
    }

    private fun initRecordList() {
        rvRecord.adapter = giftRecordAdapter
        rvRecord.layoutManager = object : LinearLayoutManager(context) {
            override fun canScrollVertically(): Boolean {
                return true
            }
        }
        rvRecord.setHasFixedSize(true)
    }

    /**
     * bdrt chooses the label: 2 gives one week, 3 gives two weeks, and any other value gives the
     * month label. fromClick takes precedence over reconnect when choosing among CGR, CstGR and
     * FirstGR.
     */
    private fun getRsData(
        bdrt: Int,
        scrollToTop: Boolean,
        fromClick: Boolean = false,
        reconnect: Boolean = false,
        forceUpdate: Boolean = false,
        keepL: Int = 1
    ) {
        updateEvent.clear()
        currentRange = bdrt
        val total: String = when (bdrt) {
            2 -> {
                context.getString(R.string.sm_gift_record_total_point_nearly_one_week)
            }

            3 -> {
                context.getString(R.string.sm_gift_record_total_point_nearly_two_week)
            }

            else -> {
                context.getString(R.string.sm_gift_record_total_point_nearly_month)
            }
        }
        // Halts any running fling so it cannot continue over the list that is about to be
        // replaced.
        rvRecord.stopScroll()
        val rs = if (fromClick) {
            Repo.rs(CGR(bdrt))
        } else {
            if (reconnect) {
                Repo.rs(CstGR(bdrt, keepL))
            } else {
                Repo.rs(FirstGR(bdrt))
            }
        }

        // keepL 2 sends the request without waiting for a response
        if (keepL != 2) {
            rs.sendPRs(
                rs.action,
                Callback.create(
                    FirstGRResp::class.java,
                    this@GiftRecordContentView,
                    { resp ->
                        if (resp == null) {
                            return@create
                        }
                        // Caches the response under both its class and the range code.
                        SmCache.put(FirstGRResp::class.java, bdrt, resp)
                        // Queued rather than run, so the page can hold it back while it is being
                        // swiped.
                        updateEvent.add {
                            (context as Activity).runOnUiThread {
                                // Adds up num over every entry, so nums 10 and 5.5 give 15.5; an
                                // empty list gives zero and shows the no-data group.
                                var totalPoint = BigDecimal.ZERO
                                resp.data.forEach {
                                    totalPoint = totalPoint.add(it.num)
                                }
                                val totalArray = getTotalArrayStr(total, totalPoint)
                                giftRecordAdapter.updateList(resp.data, totalArray[0], totalArray[1])

                                if (scrollToTop){
                                    rvRecord.scrollToPosition(0)
                                }
                                rvRecord.visibility = View.VISIBLE
                                smGroupGiftRecordNoData.visibility = if (resp.data.isEmpty()) View.VISIBLE else View.GONE
                            }
                        }
                        // While the page is not idle the update stays queued for onPageIdle;
                        // forceUpdate, used only on the first load, applies it regardless.
                        if (stopUpdate && !forceUpdate) {
                            return@create
                        }
                        updateDataView()
                    },
                    timeout = rs.timeout,
                    timeoutCb = rs.timeoutCb,
                    sendFailCb = rs.sendFailCb
                )
            )
        } else {
            rs.sendNoCallBack()
        }
    }

    private fun updateDataView() {
        (context as Activity).runOnUiThread {
            // Runs and removes each queued update in turn; each one posts its own UI work again
            // through runOnUiThread.
            while (updateEvent.isNotEmpty()) {
                updateEvent.poll()?.run()
            }
        }
    }

    override fun onDataChange() {

    }

    override fun onPageSelected() {
        // Reloads the initial range through the CGR request and scrolls to the top.
        getRsData(firstLBdrt, true, fromClick = true)
    }

    override fun onPageUnSelected() {
        // From here on, responses only queue their updates, and anything already queued is
        // dropped.
        stopUpdate = true
        updateEvent.clear()
        rvRecord.scrollTo(0, 0)
    }

    override fun onPageIdle() {
        stopUpdate = false
        // Applies any response that came in while the page was moving.
        updateDataView()
    }

    override fun onPageDragging() {
    }

    /**
     * A reconnect that comes from fromCloseAll waits for the response; any other reconnect sends
     * keepL 2, which gets no callback and so does not change the view.
     */
    override fun reconnect(fromCloseAll: Boolean) {
        getRsData(
            firstLBdrt,
            false,
            reconnect = true,
            keepL = if (fromCloseAll) 1 else 2
        )
    }

    override fun maintain() {
        rvRecord.scrollToPosition(0)
    }

    override fun maintainOver() {
        // Reloads through the FirstGR request without scrolling to the top.
        getRsData(firstLBdrt, false)
    }

    override fun touchDownOnBackgroundAtPosition(x: Float, y: Float) {

    }

    override fun clickOnBackgroundAtPosition(x: Float, y: Float) {

    }
}
