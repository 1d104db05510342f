/*
 * Shows a paged list of platform transfer records inside a scroll view and lets the user filter it
 * through a search dialog. The constructor builds the layout, sets the default filter to the last
 * seven days and posts the first request to the presenter. The presenter answers through
 * updateTransactionLogList, which appends one expandable row per record. Reaching the exact bottom
 * of the scroll range asks for the next page with the same stored filter, while a new search
 * clears the rows and restarts at page 0. The isHistoryLoading and isLastPage flags are set before
 * each request and updated by each answer, so paging requests do not overlap or run past the last
 * page.
 */
package net.ku.ku.activity.platformTransfer.view

import android.app.Activity
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.NestedScrollView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.platformTransfer.NewPlatformTransferFragmentPresenter
import net.ku.ku.activity.platformTransfer.dialog.PlatformRecordSearchDialog
import net.ku.ku.data.api.response.TransactionLogDataResp
import net.ku.ku.data.api.response.TransactionLogResp
import net.ku.ku.data.api.response.TransferGamesListResp
import net.ku.ku.util.KResourceUtil
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.MxExpandable
import net.ku.ku.value.Constant

class PlatformTransferRecordView(context: Context, val activity: Activity?, val presenter: NewPlatformTransferFragmentPresenter) : NestedScrollView(context) {
    /**
     * Container the record rows are appended to; it is hidden, and llNoData shown, when an answer
     * has no records.
     */
    private var linearHistoryItems: LinearLayout? = null
    private var llNoData: LinearLayout? = null
    /**
     * True from the moment a request is sent until updateTransactionLogList runs, so the scroll
     * listener sends no second request meanwhile.
     */
    private var isHistoryLoading = false
    /**
     * Set from the pager of the last non-empty answer; an empty answer leaves it as it was.
     */
    private var isLastPage = false
    private var currentSearchPage = 0
    /**
     * Reassigned to dd-MM-yyyy in the constructor, which is the form checkDateIsVi then expects
     * for every date it parses.
     */
    private var sdf = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    private var searchDialog: PlatformRecordSearchDialog? = null
    /**
     * The four currentSearch fields hold the active filter, so each later page is asked for with
     * the same values; the dates hold yyyy-MM-dd form once checkDateIsVi has converted them.
     */
    private var currentSearchTargetServiceId = ""
    private var currentSearchFinalTargetServiceId = ""
    private var currentSearchStartDate: String = ""
    private var currentSearchEndDate: String = ""

    init {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.layout_platform_record, this)

        setFillViewport(true)
        linearHistoryItems = findViewById(R.id.linearHistoryItems)
        llNoData = findViewById(R.id.llNoData)

        // Load the next page once the list is scrolled to the bottom
        setOnScrollChangeListener(NestedScrollView.OnScrollChangeListener { v: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            if (v != null) {
                if (!isHistoryLoading && !isLastPage) {
                    // The child's height minus the viewport's height is the largest scroll offset,
                    // so this matches only at the very bottom: with content 2000 px tall in an 800
                    // px view, only scrollY 1200 triggers loading.
                    if (scrollY == v.getChildAt(0).measuredHeight - v.measuredHeight) {
                        // A hidden list means the last answer was empty, so no further page is
                        // asked for.
                        if (linearHistoryItems != null && linearHistoryItems?.visibility == VISIBLE) {
                            // The flag is set and the page advanced before the call, so another
                            // scroll event at the bottom cannot send the same page twice.
                            isHistoryLoading = true
                            currentSearchPage++
                            presenter.getTransactionLogByCondition(
                                currentSearchTargetServiceId,
                                currentSearchFinalTargetServiceId,
                                currentSearchStartDate,
                                currentSearchEndDate,
                                currentSearchPage
                            )
                        }
                    }
                }
            }
            if (v == null) {
                Constant.LOGGER.debug("scrollView is null")
            }
        })

        // Dates below are formatted in this dd-MM-yyyy pattern and then converted by
        // checkDateIsVi, which parses them with this same sdf.
        sdf = SimpleDateFormat("dd-MM-yyyy", Locale.CHINA)
        // Loading stays true until the first answer, so scrolling cannot page before the initial
        // list arrives.
        isHistoryLoading = true
        isLastPage = false
        currentSearchPage = 0
        currentSearchTargetServiceId = ""
        currentSearchFinalTargetServiceId = ""
        val today = Calendar.getInstance()
        val endDate = sdf.format(Date(today.timeInMillis))
        // Calendar.add carries across month and year ends, so the start is seven days before today
        // in every case.
        today.add(Calendar.DAY_OF_YEAR, -7)
        val startDate = sdf.format(Date(today.timeInMillis))
        checkDateIsVi(startDate, endDate)

        // Posted, so the first page is asked for once the fragment holds this view: an answer
        // already there when the presenter attaches its callback runs at once and needs it.
        post { presenter.getTransactionLogByCondition("", "", currentSearchStartDate, currentSearchEndDate, currentSearchPage) }

        searchDialog = PlatformRecordSearchDialog(context, object : PlatformRecordSearchDialog.OnSearchDialogClickListener {
            override fun onStartSearch(searchTargetServiceId: String, searchFinalTargetServiceId: String, startDate: String, endDate: String) {
                // A new search drops the rows of the previous one and restarts paging; the stored
                // dates are first set as given, and checkDateIsVi replaces them only if they parse
                // with sdf.
                linearHistoryItems?.removeAllViews()
                currentSearchPage = 0
                currentSearchTargetServiceId = searchTargetServiceId
                currentSearchFinalTargetServiceId = searchFinalTargetServiceId
                currentSearchStartDate = startDate
                currentSearchEndDate = endDate
                isHistoryLoading = true
                isLastPage = false
                KuDialogHelper.showLoadingDialog()
                checkDateIsVi(startDate, endDate)
                presenter.getTransactionLogByCondition(
                    currentSearchTargetServiceId,
                    currentSearchFinalTargetServiceId,
                    currentSearchStartDate,
                    currentSearchEndDate,
                    currentSearchPage
                )
            }
        })
    }

    // Converts the displayed dates into the yyyy-MM-dd form used for the request
    private fun checkDateIsVi(startDate: String, endDate: String) {
        // If the start date fails to parse, neither field changes; if only the end date fails, the
        // start is already converted and the end keeps the value it held before the call.
        try {
            val viFormat = SimpleDateFormat("yyyy-MM-dd")
            val viDate1 = sdf.parse(startDate)
            currentSearchStartDate = viFormat.format(viDate1)

            val viDate2 = sdf.parse(endDate)
            currentSearchEndDate = viFormat.format(viDate2)
        } catch (e: ParseException) {
            e.printStackTrace()
            Constant.LOGGER.info("change time error")
        }
    }

    fun updateTransactionLogList(transactionLogResp: TransactionLogResp?) {
        // Every answer ends the loading state, even an empty one, so the scroll listener can page
        // again.
        isHistoryLoading = false
        if (transactionLogResp != null && transactionLogResp.data != null && transactionLogResp.data.isNotEmpty()) {
            isLastPage = !transactionLogResp.pager.isHasNextPage
            // A pageSize above 10 sets the page counter from it by integer division: pageSize 30
            // gives 30 / 10 - 1 = 2, so the next scroll asks for page 3; pageSize 25 gives 1.
            if (transactionLogResp.pager.pageSize > 10) {
                currentSearchPage = transactionLogResp.pager.pageSize / 10 - 1
            }
            // Rows are inflated only when an Activity was passed in; with a null activity the list
            // is still shown but nothing is added.
            activity?.let {
                // Rows are appended after those already shown, so pages accumulate until a new
                // search clears the list.
                for (i in 0..transactionLogResp.data.size - 1) {
                    val dataBean: TransactionLogDataResp = transactionLogResp.data[i]
                    val itemView = it.layoutInflater.inflate(R.layout.itemview_transfer_new_history_v2, null)

                    val llBackground = itemView.findViewById<LinearLayout>(R.id.llBackground)
                    val imgArrow = itemView.findViewById<AppCompatImageView>(R.id.imgArrow)
                    val tvItemTitle = itemView.findViewById<AppCompatTextView>(R.id.tvItemTitle)
                    val tvHistoryItemsTime = itemView.findViewById<AppCompatTextView>(R.id.tvHistoryItemsTime)
                    val tvHistoryItemsOutput = itemView.findViewById<AppCompatTextView>(R.id.tvHistoryItemsOutput)
                    val tvHistoryItemsInput = itemView.findViewById<AppCompatTextView>(R.id.tvHistoryItemsInput)
                    val tvHistoryItemsAmount = itemView.findViewById<AppCompatTextView>(R.id.tvHistoryItemsAmount)
                    val tvHistoryItemsStatus = itemView.findViewById<AppCompatTextView>(R.id.tvHistoryItemsStatus)
                    val imgHistoryItemsStatus = itemView.findViewById<AppCompatImageView>(R.id.imgHistoryItemsStatus)
                    val tvHistoryItemsLeftBalance = itemView.findViewById<AppCompatTextView>(R.id.tvHistoryItemsLeftBalance)
                    val llDetail = itemView.findViewById<LinearLayout>(R.id.llDetail)

                    llBackground.background =
                        KResourceUtil.getSimpleBackground(R.color.colorWhite, R.color.color_e1e1e3, AppApplication.convertDpToPixel(context, 5).toFloat())

                    // createTime is shown as day-month and time, or as given when neither ISO
                    // pattern parses, and a zone label is then appended.
                    val time = setDateFormat(dataBean.createTime)

                    tvHistoryItemsTime.text = time
                    tvHistoryItemsTime.text = tvHistoryItemsTime.text.toString() + " WITA"

                    tvHistoryItemsOutput.text = dataBean.serviceName
                    tvHistoryItemsInput.text = dataBean.finalTargetServiceName

                    tvHistoryItemsAmount.text = Constant.decimalFormat(dataBean.transactionAmount)
                    tvHistoryItemsLeftBalance.text = Constant.decimalFormat(dataBean.remainingAmount)

                    imgHistoryItemsStatus.visibility = VISIBLE
                    // The status is shown as an icon; the text view is filled below but stays
                    // hidden.
                    tvHistoryItemsStatus.visibility = GONE

                    // A serviceID equal to "Member" gets the output-member title string; every
                    // other value, null included, gets the input-member title.
                    if ("Member" == dataBean.serviceID) {
                        tvItemTitle.setText(R.string.history_search_transfer_output_member)
                    } else {
                        tvItemTitle.text = AppApplication.applicationContext.getString(R.string.history_search_transfer_input_member)
                    }
                    // dealType 1 gets a grey clock icon, 3 a green check and every other value a
                    // red close icon; the paddings differ per icon, and only the check is shifted
                    // up by 1 dp.
                    when (dataBean.dealType) {
                        1 -> {
                            tvHistoryItemsStatus.background =
                                KResourceUtil.getSimpleBackground(R.color.color_aaa, null, AppApplication.convertDpToPixel(context, 3).toFloat())
                            imgHistoryItemsStatus.background =
                                KResourceUtil.getSimpleBackground(R.color.color_aaa, null, AppApplication.convertDpToPixel(context, 3).toFloat())
                            imgHistoryItemsStatus.setImageResource(R.drawable.svg_icon_clock_white)
                            imgHistoryItemsStatus.setPadding(0, AppApplication.convertDpToPixel(context, 2), 0, AppApplication.convertDpToPixel(context, 2))
                        }
                        3 -> {
                            tvHistoryItemsStatus.background =
                                KResourceUtil.getSimpleBackground(R.color.color_268d33, null, AppApplication.convertDpToPixel(context, 3).toFloat())
                            imgHistoryItemsStatus.background =
                                KResourceUtil.getSimpleBackground(R.color.color_268d33, null, AppApplication.convertDpToPixel(context, 3).toFloat())
                            imgHistoryItemsStatus.setImageResource(R.drawable.svg_icon_check_white)
                            imgHistoryItemsStatus.setPadding(0, AppApplication.convertDpToPixel(context, 3), 0, AppApplication.convertDpToPixel(context, 4))
                            imgHistoryItemsStatus.translationY = AppApplication.convertDpToPixelF(context, -1f)
                        }
                        else -> {
                            tvHistoryItemsStatus.background =
                                KResourceUtil.getSimpleBackground(R.color.color_e52828, null, AppApplication.convertDpToPixel(context, 3).toFloat())
                            imgHistoryItemsStatus.background =
                                KResourceUtil.getSimpleBackground(R.color.color_e52828, null, AppApplication.convertDpToPixel(context, 3).toFloat())
                            imgHistoryItemsStatus.setImageResource(R.drawable.svg_ic_btn_close_white)
                            imgHistoryItemsStatus.setPadding(0, AppApplication.convertDpToPixel(context, 4), 0, AppApplication.convertDpToPixel(context, 4))
                        }
                    }
                    tvHistoryItemsStatus.text = dataBean.dealTypeText

                    // Tapping the header toggles the detail section according to its current
                    // visibility and swaps the divider and arrow to match.
                    itemView.findViewById<View>(R.id.llTopTab).setOnClickListener {
                        if (llDetail.visibility == VISIBLE) {
                            MxExpandable.collapse(llDetail)
                            itemView.findViewById<View>(R.id.lineGone).visibility = View.GONE
                            imgArrow.setImageResource(R.drawable.svg_ic_icon_arrow_down)
                        } else {
                            MxExpandable.expand(llDetail)
                            itemView.findViewById<View>(R.id.lineGone).visibility = VISIBLE
                            imgArrow.setImageResource(R.drawable.svg_ic_icon_arrow_up)
                        }
                    }

                    linearHistoryItems?.addView(itemView)
                }
            }
            linearHistoryItems?.visibility = VISIBLE
            llNoData?.visibility = GONE
            KuDialogHelper.dismissLoadingDialog()
        } else {
            llNoData?.visibility = VISIBLE
            linearHistoryItems?.visibility = GONE
            KuDialogHelper.dismissLoadingDialog()
        }
    }

    /**
     * Tries the pattern with milliseconds first, then the one without; when both fail the raw
     * string is kept and each "T" in it becomes a line break, since formatted results contain no
     * "T".
     */
    private fun setDateFormat(dateStr: String): String {
        var time = checkDateFormat(dateStr, "yyyy-MM-dd'T'HH:mm:ss.SSS")
        if (time == null) {
            time = checkDateFormat(dateStr, "yyyy-MM-dd'T'HH:mm:ss")
            if (time == null) {
                time = dateStr
            }
        }
        time = time.replace("T", "\n")
        return time
    }

    /**
     * Returns dateStr reformatted as dd-MM HH:mm:ss when it parses with the pattern passed in sdf,
     * a parameter that shadows the field; returns null on ParseException.
     */
    private fun checkDateFormat(dateStr: String, sdf: String): String? {
        var errorFormat: SimpleDateFormat?
        var returnDateStr: String? = null
        try {
            val varSDF = SimpleDateFormat(sdf, Locale.CHINA)
            val date = varSDF.parse(dateStr)
            errorFormat = SimpleDateFormat("MM-dd HH:mm:ss", Locale.CHINA)
            errorFormat = SimpleDateFormat("dd-MM HH:mm:ss", Locale.CHINA)
            returnDateStr = errorFormat.format(date)

        } catch (e: ParseException) {
            e.printStackTrace()
            errorFormat = null
        }
        return returnDateStr
    }

    /**
     * Forwards the list to the search dialog created in the constructor.
     */
    fun updateTransferRecordsGamesList(transferGamesListResp: List<TransferGamesListResp>) {
        searchDialog?.updateTransferRecordsGamesList(transferGamesListResp)
    }

    /**
     * Dismisses the search dialog so it does not outlive the view; the rows are left in place.
     */
    fun destroyView() {
        if (searchDialog != null) {
            searchDialog!!.dismiss()
        }
    }

    /**
     * Opens the search dialog, whose onStartSearch callback starts a fresh search.
     */
    fun showRecordSearchDialog() {
        if (searchDialog != null) {
            searchDialog!!.show()
        }
    }
}
