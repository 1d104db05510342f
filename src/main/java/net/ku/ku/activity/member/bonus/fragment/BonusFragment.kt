/*
 * Shows the member's bonus records for either the current week (Monday to today) or the previous
 * week (Monday to Sunday), loaded in pages through BonusFragmentPresenter. A tab click sets
 * select, startTime and endTime. changeWeek then either requests page 0 or replays that tab's
 * cached first page. Presenter replies come back through updateBonusList, which drops any reply
 * whose start date no longer matches startTime. bonusList is the single list handed to
 * BonusAdapter and refilled in place. The pageNumber and hasNextPage values from the last reply
 * drive the scroll-to-bottom request for further pages.
 */
package net.ku.ku.activity.member.bonus.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.member.bonus.adapter.BonusAdapter
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.response.BonusResp
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper

/*
  彩金
 */
class BonusFragment : BaseFragment(), View.OnClickListener {
    private val presenter = BonusFragmentPresenter(this)
    private val fragmentPresenterDelegates = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates
    private var bonusAdapter: BonusAdapter? = null
    /**
     * updateBonusList stamps these and changeWeek checks them. lastWeekClickUtil is the one paired
     * with select 0 (this week), and thisWeekClickUtil is paired with select 1.
     */
    private var lastWeekClickUtil: ClickUtil? = null
    private var thisWeekClickUtil: ClickUtil? = null
    /**
     * Holds the first page of each week's reply, stored when pageNumber is 1 and replayed by
     * tempBonusList when changeWeek does not refetch.
     */
    private var lastWeekTempData: BonusResp.BonusDataList? = null
    private var thisWeekTempData: BonusResp.BonusDataList? = null
    private var vThisWeek: View? = null
    private var vLastWeek: View? = null
    private var tvThisWeek: TextView? = null
    private var tvLastWeek: TextView? = null
    private var rvBonus: RecyclerView? = null
    private var layoutNoData: View? = null

    /**
     * Both come from the latest reply; the scroll listener sends pageNumber back as the page of
     * the next request.
     */
    private var pageNumber = 0
    private var hasNextPage = false
    private var isExpand = false
    /**
     * 0 is the this-week tab and 1 is last week; it decides which cache and ClickUtil a first-page
     * reply updates.
     */
    private var select = 0

    private val bonusList: ArrayList<BonusResp.BonusDataList> = ArrayList()
    /**
     * Must stay declared above startTime and endTime, because their initializers run in
     * declaration order and call format.
     */
    private val format: DateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    /**
     * Defaults to this week to match select 0, so the first load in onActivityCreated covers
     * Monday to today.
     */
    private var startTime = format.format(getMonday())
    private var endTime = format.format(Date())

    companion object {
        fun newInstance(): BonusFragment = BonusFragment()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_bonus, container, false)
        initView(view)
        return view
    }


    private fun initView(v: View) {
        lastWeekClickUtil = ClickUtil(3000)
        thisWeekClickUtil = ClickUtil(3000)
        rvBonus = v.findViewById(R.id.rvBonus)
        tvThisWeek = v.findViewById(R.id.tvThisWeek)
        tvLastWeek = v.findViewById(R.id.tvLastWeek)
        vThisWeek = v.findViewById(R.id.vThisWeek)
        vLastWeek = v.findViewById(R.id.vLastWeek)
        layoutNoData = v.findViewById(R.id.llNoData)
        vThisWeek?.setOnClickListener(this)
        vLastWeek?.setOnClickListener(this)
        val scrollView = v.findViewById<NestedScrollView>(R.id.scrollView)

        scrollView.setOnScrollChangeListener { v: NestedScrollView, _, scrollY: Int, _, _ ->
            // 到底部且有下一頁,發第二頁Api
            if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                // Fires only when the content's bottom edge is reached exactly. The request reuses
                // the current week's dates, so updateBonusList accepts the reply and appends it.
                if (hasNextPage) {
                    presenter.getMemberBonusRecords(startTime, endTime, pageNumber)
                }
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initBonus()
        val queueTag = "onActivityCreated"
        // Loading is queued under this class and tag rather than started directly; onDestroyView
        // removes the queue for this class.
        KuAppStateUtilKt.getInstance().addQueue(Runnable {
            KuDialogHelper.showLoadingDialog()
            presenter.getMemberBonusRecords(startTime, endTime, 0)

        }, javaClass, queueTag)

    }

    // bonusList
    private fun initBonus() {
        rvBonus?.setHasFixedSize(true)
        rvBonus?.layoutManager = LinearLayoutManager(context)
        bonusAdapter = BonusAdapter(bonusList)
        rvBonus?.adapter = bonusAdapter
        // Sets the no-data layout from whatever bonusList holds. bonusList is a field that
        // outlives the view, so it is empty only on first creation.
        bonusAdapter?.let { checkIfNoData(it.itemCount) }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.vThisWeek -> {
                select = 0
                startTime = format.format(getMonday())
                // This week ends today, so endTime is recomputed on each click rather than kept
                // from field initialization.
                endTime = format.format(Date())
                changeWeek(tvThisWeek)
            }
            R.id.vLastWeek -> {
                select = 1
                startTime = format.format(getLastWeekMonday())
                endTime = format.format(getLastWeekSunday())
                changeWeek(tvLastWeek)
            }
        }
    }

    // change week refresh
    private fun changeWeek(view: TextView?) {
        isExpand = false
        tvThisWeek?.setBackgroundResource(R.drawable.btn_about_type_unselected)
        tvThisWeek?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))

        tvLastWeek?.setBackgroundResource(R.drawable.btn_about_type_unselected)
        tvLastWeek?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))

        view?.setBackgroundResource(R.drawable.btn_about_type_selected)
        view?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_648FB2))

        // Fetches page 0 again when the tab's ClickUtil allows a request or nothing is cached yet.
        // Otherwise it shows the cached first page without a server call.
        when (select) {
            0 -> {
                if (lastWeekClickUtil?.canRequest() == true || thisWeekTempData == null) {
                    KuDialogHelper.showLoadingDialog()
                    presenter.getMemberBonusRecords(startTime, endTime, 0)
                } else {
                    thisWeekTempData?.let { tempBonusList(it) }
                }
            }
            1 -> {
                if (thisWeekClickUtil?.canRequest() == true || lastWeekTempData == null) {
                    KuDialogHelper.showLoadingDialog()
                    presenter.getMemberBonusRecords(startTime, endTime, 0)
                } else {
                    lastWeekTempData?.let { tempBonusList(it) }
                }
            }
        }
    }

    // 重整BonusList
    private fun updateList() {
        bonusAdapter?.updateList(bonusList)
        bonusAdapter?.let { checkIfNoData(it.itemCount) }
    }

    // 檢查資料是否為空
    private fun checkIfNoData(dataListSize: Int) {
        if (dataListSize == 0) {
            layoutNoData?.visibility = View.VISIBLE
        } else {
            layoutNoData?.visibility = View.GONE
        }
    }

    fun updateBonusList(data: BonusResp.BonusDataList, start: String) {
        // A reply arriving while the fragment is hidden is dropped without dismissing the loading
        // dialog.
        if (isVisible.not()) return
        // A late response for the week of the tab that was left is neither shown nor cached.
        if (start != startTime) {
            // The dialog is still dismissed here, since it may have been opened for this stale
            // request.
            KuDialogHelper.dismissLoadingDialog()
            return
        }

        pageNumber = data.pager.pageNumber
        hasNextPage = data.pager.isHasNextPage
        // A reply with pageNumber 1 (answering the request for page 0) replaces the list and
        // becomes the selected tab's cache, and that tab's ClickUtil is stamped with the current
        // time. Later pages are only appended.
        if (pageNumber == 1) {
            bonusList.clear()
            when (select) {
                0 -> {
                    lastWeekClickUtil?.lastReqTime = System.currentTimeMillis()
                    thisWeekTempData = data
                }
                1 -> {
                    thisWeekClickUtil?.lastReqTime = System.currentTimeMillis()
                    lastWeekTempData = data
                }
            }
        }
        // Appends to the same list the adapter was built with, then asks the adapter to redisplay
        // it.
        bonusList.addAll(data.dataList)
        bonusAdapter?.updateList(bonusList)
        bonusAdapter?.let { checkIfNoData(it.itemCount) }
        KuDialogHelper.dismissLoadingDialog()
    }

    // 暫存Bonus,之後要回到暫存資料時不用再次跟server拿
    fun tempBonusList(data: BonusResp.BonusDataList) {
        if (isVisible.not()) return
        // Restores paging state from the cached first page, so a later scroll to the bottom asks
        // for the page after it.
        pageNumber = data.pager.pageNumber
        hasNextPage = data.pager.isHasNextPage

        bonusList.clear()
        bonusList.addAll(data.dataList)
        bonusAdapter?.updateList(bonusList)
        bonusAdapter?.let { checkIfNoData(it.itemCount) }
        bonusAdapter?.collapse()
    }

    //region 取週日期用
    private fun getMonday(): Date {
        val cal = Calendar.getInstance()
        // DAY_OF_WEEK runs from Sunday=1 to Saturday=7, so day becomes 1 for Monday through 7 for
        // Sunday. For example, Wednesday gives 3 and adding -2 days lands on Monday. Sunday gives
        // 7 and adding -6 lands on the Monday six days earlier.
        var day = cal[Calendar.DAY_OF_WEEK] - 1
        if (day == 0) {
            day = 7
        }
        cal.add(Calendar.DATE, -day + 1)
        // The time of day stays at the current moment; only the date survives formatting with
        // yyyy-MM-dd.
        return cal.time
    }

    private fun getLastWeekMonday(): Date {
        val cal = Calendar.getInstance()
        cal.time = getMonday()
        // Seven days before this week's Monday.
        cal.add(Calendar.DATE, -7)
        return cal.time
    }

    private fun getLastWeekSunday(): Date {
        val cal = Calendar.getInstance()
        cal.time = getMonday()
        // The day before this week's Monday, which closes last week's Monday-to-Sunday range.
        cal.add(Calendar.DATE, -1)
        return cal.time
    }
    //endregion


    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(R.string.gift_title)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // 記得解除queue
        KuAppStateUtilKt.getInstance().removeQueue(javaClass)
        isExpand = false
    }
}
