/*
 * A full-screen search dialog for transfer records: the user picks a search type and a start and
 * end date, and the choices go to the listener. The constructor inflates the layout and binds the
 * views. It then builds the type picker, sets the date format and fills both date fields with a
 * default seven-day range. updateTransferRecordsGamesList later fills the type list from the
 * server response. Each date tap builds a fresh picker limited by the other date. checkSearch
 * validates the dates, maps the chosen label to an id and calls onStartSearch before closing, and
 * dismiss also closes every child picker.
 */
package net.ku.ku.activity.platformTransfer.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.api.response.TransferGamesListResp
import net.ku.ku.data.bean.SelectClass
import net.ku.ku.data.bean.TransferItem
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KResourceUtil
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuDrawableTextView
import net.ku.ku.util.adapter.SelectDialogAdapter

class PlatformRecordSearchDialog(
    context: Context,
    val listener: OnSearchDialogClickListener
) :
    Dialog(context, R.style.AppTheme_FullScreenDimDialog) {
    //存放所有游戏遊戲資料
    var searchTypeArray: ArrayList<TransferItem> = ArrayList()
    private var searchTypeNameArray: ArrayList<SelectClass> = ArrayList()


    /**
     * Created on first use inside initSearchTypeDialog, while the label list is still empty;
     * updateTransferRecordsGamesList later gives it new lists through updateList. Picking a label
     * writes it into tvSearchType and closes the picker.
     */
    private val searchTypeAdapter by lazy {
        SelectDialogAdapter(searchTypeNameArray) { s, _ ->
            searchTypeDialog?.dismiss()
            tvSearchType?.text = s
        }
    }
    private var searchTypeDialog: Dialog? = null
    private var sdf: SimpleDateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.CHINA)
    private var startDateDialog: Dialog? = null
    private var endDateDialog: Dialog? = null

    private var tvSearchType: KuDrawableTextView? = null
    private var tvSearchStartDate: TextView? = null
    private var tvSearchEndDate: TextView? = null
    private var clLayout: ConstraintLayout? = null
    private var ivClose: AppCompatImageView? = null
    private var vBackground: View? = null
    private var tvStartSearch: TextView? = null

    init {
        val params = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        setContentView(
            View.inflate(context, R.layout.dialog_transfer_record_search, null),
            params
        )
        // Replaces the initial pattern before setDefaultDate runs, so every date shown, compared
        // or parsed in this dialog uses day-month-year.
        sdf = SimpleDateFormat("dd-MM-yyyy", Locale.CHINA)

        tvSearchType = findViewById(R.id.tvSearchType)
        tvSearchStartDate = findViewById(R.id.tvSearchStartDate)
        tvSearchEndDate = findViewById(R.id.tvSearchEndDate)
        clLayout = findViewById(R.id.clLayout)
        ivClose = findViewById(R.id.ivClose)
        vBackground = findViewById(R.id.vBackground)
        tvStartSearch = findViewById(R.id.tvStartSearch)

        initSearchTypeDialog(context)
        initView(context)
    }

    /**
     * 初始化各物件
     */
    private fun initView(context: Context) {
        //設置日期的預設
        setDefaultDate()
        tvSearchType?.background =
            KResourceUtil.getSimpleBackground(R.color.colorWhite, R.color.color_E8E8E8, 100f)
        tvSearchStartDate?.background = KResourceUtil.getSimpleBackground(
            R.color.colorWhite,
            R.color.color_E8E8E8,
            100f
        )
        tvSearchEndDate?.background = KResourceUtil.getSimpleBackground(
            R.color.colorWhite,
            R.color.color_E8E8E8,
            100f
        )
        // A tap outside the panel closes the dialog, and the override of dismiss also closes any
        // open pickers.
        clLayout?.setOnClickListener {
            dismiss()
        }
        ivClose?.setOnClickListener {
            dismiss()
        }
        // An empty click handler makes the panel consume its own taps, so they do not fall through
        // to clLayout and close the dialog.
        vBackground?.setOnClickListener {
            //避免背景也被點擊
        }

        tvSearchType?.setCustomClickListener(ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
            override fun mainEvent(view: View) {
                searchTypeDialog?.show()
            }
        }))
        tvSearchStartDate?.let { tvStart ->
            tvStart.setCustomClickListener(ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
                override fun mainEvent(view: View) {
                    // A new Dialog is built on every tap, so its list reflects the current value
                    // of the other date; the field keeps only the latest one so that dismiss can
                    // close it.
                    startDateDialog = Dialog(context)
                    showDateDialog(context, startDateDialog, tvStart)
                }
            }))
        }
        tvSearchEndDate?.let { tvEnd ->
            tvEnd.setCustomClickListener(ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
                override fun mainEvent(view: View) {
                    endDateDialog = Dialog(context)
                    showDateDialog(context, endDateDialog, tvEnd)
                }
            }))
        }
        // Searching starts only through checkSearch, which may stop early with an error message
        // and no callback.
        tvStartSearch?.setCustomClickListener(ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {
            override fun mainEvent(view: View) {
                checkSearch()
            }
        }).setNetWorkCheck(ClickUtil.NetWorkMode.Default))
    }

    /**
     * 設置日期的預設
     */
    private fun setDefaultDate() {
        val cal = Calendar.getInstance()
        // End date becomes today and start date today minus seven days. Both ends are counted, so
        // the default range covers eight calendar days, the same span the pickers offer.
        val currentTimestamp = cal.timeInMillis
        val currentKDate = Date(currentTimestamp)
        val currentDateString = sdf.format(currentKDate)
        tvSearchEndDate?.text = currentDateString

        //把Calendar指到7天前
        cal.add(Calendar.DAY_OF_YEAR, -7)
        val sevenDaysAgoTimestamp = cal.timeInMillis
        val sevenDaysAgoKDate = Date(sevenDaysAgoTimestamp)
        val sevenDaysAgoDateString = sdf.format(sevenDaysAgoKDate)
        tvSearchStartDate?.text = sevenDaysAgoDateString
    }

    /**
     * 初始化Select Class的dialog
     */
    private fun initSearchTypeDialog(context: Context) {
        searchTypeDialog = Dialog(context).apply {
            setContentView(R.layout.dialog_member_trade_select_class)
            findViewById<RecyclerView?>(R.id.rvSelectClass)?.apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
                adapter = searchTypeAdapter
            }
        }
    }

    /**
     * Set Transfer Records Trading Account Data
     */
    fun updateTransferRecordsGamesList(transferGamesListResp: List<TransferGamesListResp>?) {
        // Both lists are replaced rather than cleared. If the response is null they stay empty,
        // the picker shows nothing and tvSearchType keeps its old text.
        searchTypeArray = ArrayList()
        searchTypeNameArray = ArrayList()
        transferGamesListResp?.let {
            //加入全部游戏
            searchTypeArray.add(
                TransferItem(
                    AppApplication.applicationContext.getString(R.string.fast_trans_service_all),
                    ""
                )
            )
            // The second entry maps to the fixed id "Member", which checkSearch treats specially;
            // the first entry's id is empty.
            searchTypeArray.add(
                TransferItem(
                    AppApplication.applicationContext.getString(R.string.history_search_transfer_to)
                            + context.getString(R.string.fast_trans_service_member), "Member"
                )
            )
            searchTypeNameArray.add(SelectClass(AppApplication.applicationContext.getString(R.string.announcement_bulletin_type_0)))
            searchTypeNameArray.add(SelectClass(AppApplication.applicationContext.getString(R.string.history_search_transfer_to)
                    + AppApplication.applicationContext.getString(R.string.fast_trans_service_member)))

            // Each game adds one entry to both lists with the same label text, keeping the two
            // lists aligned by index.
            for (transferGames in transferGamesListResp) {
                searchTypeArray.add(
                    TransferItem(
                        AppApplication.applicationContext.getString(R.string.history_search_transfer_to)
                                + transferGames.serviceName, transferGames.serviceID
                    )
                )
                searchTypeNameArray.add(
                    SelectClass(
                        AppApplication.applicationContext.getString(R.string.history_search_transfer_to)
                                + transferGames.serviceName
                    )
                )
            }

            //第一個設定為預設
            searchTypeNameArray[0].isCheck = true
        }
        searchTypeAdapter.updateList(searchTypeNameArray)
    }

    /**
     * 設置開始日與結束日dialog的顯示與設定
     * 開始日與結束日range為7天
     */
    private fun showDateDialog(
        mContext: Context,
        showDialog: Dialog?,
        tvSearchDate: TextView
    ) {
        var showStartDate = false
        var selectDateArray: ArrayList<SelectClass>
        val selectDateAdapter: SelectDialogAdapter

        // An identity check on the view decides which side is being edited: the start side is
        // limited by the end date, the end side by the start date.
        showStartDate = tvSearchDate == tvSearchStartDate

        showDialog?.setContentView(R.layout.dialog_member_trade_select_class)
        val rvSelectDate = showDialog?.findViewById<RecyclerView>(R.id.rvSelectClass)
        rvSelectDate?.setHasFixedSize(true)
        rvSelectDate?.layoutManager = LinearLayoutManager(mContext)

        selectDateArray = ArrayList()
        // Candidates run from seven days ago to today, eight entries (i = 0..7). Each keeps the
        // current time of day, while parsed field dates fall at midnight.
        val cal = Calendar.getInstance()
        //把Calendar指到7天前
        cal.add(Calendar.DAY_OF_YEAR, -7)
        //計算選7天的資料
        for (i in 0..7) {
            val forDate = Date(cal.timeInMillis)
            val dateString = sdf.format(forDate)
            val selectDate = SelectClass(dateString)
            // The entry equal to the field's current text is shown as selected.
            if (dateString == tvSearchDate.text.toString()) {
                selectDate.isCheck = true
            }
            if (showStartDate) {
                try {
                    val endSearchDate = sdf.parse(tvSearchEndDate?.text.toString()) ?: continue
                    val tempCalendar = Calendar.getInstance()
                    tempCalendar.time = endSearchDate
                    // Adding one day to the end date's midnight means any candidate on the end
                    // date itself still counts as before it. Example: if the end date is two days
                    // ago, the start list runs from seven days ago to two days ago.
                    tempCalendar.add(Calendar.DAY_OF_YEAR, 1)
                    if (forDate.before(tempCalendar.time)) {
                        selectDateArray.add(selectDate)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            } else {
                try {
                    // The start date parses to midnight, and each candidate carries the current
                    // time of day. So the start day itself counts as after it and stays
                    // selectable, along with every later day up to today.
                    val startDate = sdf.parse(tvSearchStartDate?.text.toString())
                    if (forDate.after(startDate)) {
                        selectDateArray.add(selectDate)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
            //每日偏移1天
            cal.add(Calendar.DAY_OF_YEAR, 1)
        }

        // The chosen string goes back into the same TextView that opened the picker, which the
        // next showDateDialog call and checkSearch then read.
        selectDateAdapter = SelectDialogAdapter(selectDateArray) { s, _ ->
            tvSearchDate.text = s
            showDialog?.dismiss()
        }

        rvSelectDate?.addItemDecoration(
            DividerItemDecoration(
                mContext,
                DividerItemDecoration.VERTICAL
            )
        )
        rvSelectDate?.adapter = selectDateAdapter
        showDialog?.show()
    }

    /**
     * 確認搜尋是否有缺少資料或是日期有錯誤
     */
    private fun checkSearch() {
        //如果開始或結束日期輸1個則進入檢查日期錯誤
        if (tvSearchStartDate?.text.toString().isNotEmpty() || tvSearchEndDate?.text.toString().isNotEmpty()){
            try {
                if (tvSearchStartDate?.text.toString().isEmpty()) {
                    KuDialogHelper.showAndBlock(
                        DialogMessage(
                            this,
                            R.string.history_search_start_date_error
                        )
                    )
                    return
                }
                if (tvSearchEndDate?.text.toString().isEmpty()) {
                    KuDialogHelper.showAndBlock(
                        DialogMessage(
                            this,
                            R.string.history_search_end_date_error
                        )
                    )
                    return
                }
                // Only a start date strictly after the end date is rejected; equal dates pass.
                if (sdf.parse(tvSearchStartDate?.text.toString()).after(sdf.parse(tvSearchEndDate?.text.toString()))) {
                    KuDialogHelper.showAndBlock(
                        DialogMessage(
                            this,
                            R.string.history_search_date_range_error
                        )
                    )
                    return
                }
            } catch (e: ParseException) {
                e.printStackTrace()
                return
            }
        }

        // targetService stays empty unless the member case applies. The "All" entry maps to an
        // empty searchTarget, and a label with no matching title also leaves it empty.
        var targetService = ""
        var searchTarget = ""
        // The loop scans all entries, so if two titles were equal, the last match would decide
        // searchTarget.
        for(transferItem in searchTypeArray){
            if(transferItem.title == tvSearchType?.text.toString()){
                searchTarget = transferItem.gameType
            }
        }
        //從中平台到你賬戶時
        if (searchTarget == "Member") {
            targetService = "Member"
            searchTarget = "Member"
        }

        listener.onStartSearch(
            targetService,
            searchTarget,
            tvSearchStartDate?.text.toString(),
            tvSearchEndDate?.text.toString()
        )
        // The dialog closes only after the listener call returns. Validation failures above return
        // earlier and leave it open.
        dismiss()
    }

    /**
     * Receives the service id and final target id worked out in checkSearch, plus both dates as
     * shown, in day-month-year text.
     */
    interface OnSearchDialogClickListener {
        fun onStartSearch(
            searchTargetServiceId: String,
            searchFinalTargetServiceId: String,
            startDate: String,
            endDate: String
        )
    }

    /**
     * Child pickers are closed first so that none stays on screen after this dialog goes away.
     */
    override fun dismiss() {
        searchTypeDialog?.dismiss()
        startDateDialog?.dismiss()
        endDateDialog?.dismiss()
        super.dismiss()
    }
}
