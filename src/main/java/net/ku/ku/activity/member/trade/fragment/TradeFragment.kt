/*
 * Shows the member's transaction records as two tabs, finished and unfinished, pages through them
 * with a presenter, and lets the member filter, cancel, delete and attach proof images to records.
 * Views are bound in onCreateView, while the adapter, dialogs and dropdown are built in
 * onActivityCreated, which also queues the first loads. The presenter reports back through public
 * callbacks such as updateTradeList, noTradeData and upRecordView. Those callbacks rewrite the
 * shared dataList, pageNumber, hasNextPage and the cached first pages, and the tab clicks,
 * scrolling and search then read that state. Image uploads pass through onActivityResult into the
 * single UploadDetailsDialog kept in uploadDetailsDialog.
 */
package net.ku.ku.activity.member.trade.fragment

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.MediaStore
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.announcement.AnnouncementFragmentKt
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.member.trade.TradeFragmentPresenter
import net.ku.ku.activity.member.trade.adapter.TradeAdapterKt
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.response.GetImageDataResp
import net.ku.ku.data.api.response.GetPaywayAutoMessageSettingResp
import net.ku.ku.data.api.response.GetTransactionRecordUploadSettingResp
import net.ku.ku.data.api.response.TradeRespKt
import net.ku.ku.data.bean.SelectClass
import net.ku.ku.dialog.CommonCancelAndOkDialog
import net.ku.ku.dialog.ConfirmDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.dialog.UploadDetailsDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.fileData.FileChooser
import net.ku.ku.module.common.fileData.FileData
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KResourceUtil
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.adapter.SelectDialogAdapter
import net.ku.ku.util.fortify.Fortify
import net.ku.ku.util.permission.Permission
import net.ku.ku.util.window.TradeTypeMenuWindow
import net.ku.ku.value.Constant

/**
 * 個人專區交易紀錄頁面
 */
class TradeFragment: BaseFragment(), View.OnClickListener {

    /**
     * Built during construction so that the lifecycle delegate array on the next line can wrap it.
     */
    internal val presenter = TradeFragmentPresenter(this)

    /**
     * Handed to the base class through getFragmentPresenterDelegates so the presenter is tied to
     * this fragment's lifecycle.
     */
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates

    /**
     * Holds at most one upload dialog at a time; each opener first checks isShowing and returns
     * early if a dialog is already visible.
     */
    internal var uploadDetailsDialog: UploadDetailsDialog? = null

    /**
     * Tab value sent with every records request. It defaults to unfinished, and onCreate overrides
     * it from the newInstance argument.
     */
    private var queryType = TradeQueryType.UnFinish.value
    private var transType: Int = 0//交易類型
    /**
     * First page of the unfinished tab, kept only when it was fetched with transType 0. A tab
     * click within the ClickUtil window redraws from it instead of sending a new request.
     */
    private var unDoneTmpData: TradeRespKt.TradeDataList? = null//未完成歷史黨暫存資料
    private var doneTmpData: TradeRespKt.TradeDataList? = null//完成歷史黨暫存資料

    /**
     * Holds the page number from the last response's pager, not a request counter. It is reset to
     * 0 whenever a fresh first page is wanted.
     */
    private var pageNumber: Int = 0//分頁
    private var hasNextPage: Boolean = false//是否還有下一頁
    /**
     * Upload limit taken from the upload settings; showDoneUploadDialog treats 0 as no limit.
     */
    private var limitCount: Int = 0//限制次數
    private var mTransContent: Int = 0
    /**
     * Each tab has its own throttle. lastReqTime is stamped when an unfiltered first page or an
     * empty result arrives, and set to 0 after a delete or cancel.
     */
    private var unDoneClickUtil = ClickUtil(3000)
    private val doneClickUtil = ClickUtil(3000)

    private lateinit var fragment: Fragment
    private var rvTrade: RecyclerView? = null
    private var tvNow: TextView? = null
    private var tvUndone: TextView? = null
    private var rlNoData: RelativeLayout? = null
    private var llNow: View? = null
    private var llUndone: View? = null
    private var llBtnView: LinearLayout? = null
    private var imgDropMenu: AppCompatImageView? = null
    private var rlDropMenuBtn: View? = null
    private var tvSearchView: TextView? = null

    /**
     * Accumulates the rows of every loaded page for the current tab. The adapter is always
     * refreshed from this list together with actionFilter.
     */
    private val dataList = mutableListOf<TradeRespKt.TradeDataList>()
    private var searchDialog: Dialog? = null
    private var selectClassDialog: Dialog? = null
    private var btnDeleteDialog: CommonCancelAndOkDialog? = null
    /**
     * IDs captured when the delete button is pressed. delSuccessCount counts the delete callbacks
     * against this list's size.
     */
    private var delSelect: List<String>? = null
    private var delSuccessCount: Int = 0

    private var tradeAdapter: TradeAdapterKt? = null
    private var confirmDialog: ConfirmDialog? = null
    private var tradeDialogAdapter: SelectDialogAdapter? = null
    /**
     * Kept in a field so a rebuilt adapter in initTrade can receive settings that arrived earlier.
     */
    private var messageSettingList: List<GetPaywayAutoMessageSettingResp>? = null

    /*Permission*/
    internal var mPermission: Permission? = null
    /**
     * Stored when the camera starts, because the camera result carries no data and the file path
     * has to be rebuilt from this name.
     */
    internal var fileName: String? = null//上傳的圖片名稱
    /**
     * Record context saved by the adapter's upload callbacks before the upload dialog opens. These
     * fields are internal, so other classes in the module can read them.
     */
    internal var upTransType: Int = 0
    internal var payNumber: String? = null
    internal var paywayID: String? = null

    private var tradeTypeMenuWindow: TradeTypeMenuWindow? = null
    /**
     * Flag set by the touch interceptor and onClick to track the arrow state. It lets a tap on the
     * dropdown button close the menu instead of reopening it.
     */
    private var isTradeTypeMenuWindowShowing = false
    /**
     * Current type filter, reapplied on every later updateList call so that new pages keep the
     * chosen filter.
     */
    private var actionFilter = TradeAdapterKt.FILTER_ALL

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        if (this.arguments != null) {
            // requireArguments is safe here because the null check above guards it. Without
            // arguments the unfinished tab stays the default.
            queryType = this.requireArguments().getInt(QUERY_TYPE_PARAM)
        }
        fragment = this
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // Inflate the layout for this fragment
        val rootView = inflater.inflate(R.layout.fragment_new_trade, container, false)

        // Views must be bound before onActivityCreated, because initTrade and the dialog setup
        // write to rvTrade, llBtnView and the other bound fields.
        initView(rootView)

        return rootView
    }

    private fun initView(view: View) {
        tvNow = view.findViewById(R.id.tvNow)
        tvUndone = view.findViewById(R.id.tvUndone)
        llNow = view.findViewById(R.id.vNow)
        llUndone = view.findViewById(R.id.vUndone)
        rvTrade = view.findViewById(R.id.rvTrade)
        llBtnView = view.findViewById(R.id.llBtnView)
        rlNoData = view.findViewById(R.id.rlNoData)
        imgDropMenu = view.findViewById(R.id.imgDropMenu)
        rlDropMenuBtn = view.findViewById(R.id.vDropMenu)
        val scrollView: NestedScrollView = view.findViewById(R.id.scrollView)
        rlDropMenuBtn?.setOnClickListener(this)
        llNow?.setOnClickListener(this)
        llUndone?.setOnClickListener(this)
        view.findViewById<View>(R.id.btnAll).setOnClickListener(this)
        view.findViewById<View>(R.id.btnCancel).setOnClickListener(this)
        view.findViewById<View>(R.id.btnDel).setOnClickListener(this)

        // At this point tradeAdapter is still null, so changeTopBtn only restyles the tabs and
        // does not clear or push any list.
        when (queryType) {
            TradeQueryType.Finish.value -> {
                changeTopBtn(tvNow, llNow)
            }
            TradeQueryType.UnFinish.value -> {
                changeTopBtn(tvUndone, llUndone)
            }
        }

        // Load the next page once scrolled to the bottom
        scrollView.setOnScrollChangeListener { v: NestedScrollView, _: Int, scrollY: Int, _: Int, _: Int ->
            val contentHeight = v.getChildAt(0).measuredHeight
            // Largest reachable scrollY. For example, content 2000 px tall inside an 800 px view
            // gives 1200, and reaching exactly 1200 while hasNextPage is true asks for more.
            val nsvHeight = contentHeight - v.measuredHeight
            if (scrollY == nsvHeight && hasNextPage) {
                // Passes the page number of the last response, and no loading dialog is shown for
                // these follow-up pages.
                presenter.getMemberTransactionRecords(queryType, transType, pageNumber)
            }
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Order matters: the adapter must exist before the first response arrives, and
        // initSelectClassDialog fills tvSearchView, which the class selector callback writes to.
        this.initTrade()
        this.initSelectClassDialog()
        this.initDeleteDialog()
        this.initDropdownMenu()

        // The three requests run as a queued task keyed by this class; onDestroyView removes the
        // key so a pending task is dropped with the view.
        KuAppStateUtilKt.instance.addQueue(Runnable {
            KuDialogHelper.showLoadingDialog()

            // The records, auto-message settings and upload settings are requested together. Each
            // callback dismisses the loading dialog on its own.
            presenter.getMemberTransactionRecords(queryType, transType, pageNumber)
            presenter.getPaywayAutoMessageSetting()
            presenter.getTransactionRecordUploadSetting()
        }, javaClass, "onActivityCreated")
    }

    /**
     * 初始化歷史紀錄
     */
    private fun initTrade() {
        rvTrade?.run {
            setHasFixedSize(true)
            layoutManager = LinearLayoutManager(this@TradeFragment.context)
        }

        // The presenter's lookup lists are passed to the adapter, which uses them to turn codes in
        // each row into display data.
        val transTypeList = presenter.transTypeList
        val transContentList = presenter.transContentList
        val depositList = presenter.depositList
        val outList = presenter.withdrawalList

        tradeAdapter = TradeAdapterKt(
            transTypeList, transContentList, depositList, outList, object : TradeAdapterKt.OnItemClickListener {
                override fun onItemMessageClick(tradeDataList: TradeRespKt.TradeDataList) {
                    // Opens the message screen for this record's transaction number under the tag
                    // used for announcements.
                    changeFragment(true, AnnouncementFragmentKt.newMessageInstance(tradeDataList.transactionNumber), "KU_INDEX_ANNOUNCEMENT")
                }

                override fun onItemCancelClick(tradeDataList: TradeRespKt.TradeDataList, view: View) {
                    // Deposits, transType 1, get the cancel-and-upload wording unless dealTypeSum
                    // is 6. Every other record gets the plain cancel wording.
                    val cancelText =
                        if (tradeDataList.transType == 1 && tradeDataList.dealTypeSum != 6) {
                            getString(R.string.trade_confirm_cancel_and_upload)
                        } else {
                            getString(R.string.trade_confirm_cancel)
                        }

                    confirmDialog = ConfirmDialog(context, cancelText) {
                        confirmDialog?.dismiss()
                        KuDialogHelper.showLoadingDialog()
                        // The cancel request depends on the record type: 1 goes to the deposit
                        // cancel, and 2 goes to one of the two withdrawal cancels.
                        if (tradeDataList.transType == 1) {
                            presenter.updateMemberDepositLogCancel(
                                tradeDataList.transactionNumber,
                                tradeDataList.paywayID,
                                tradeDataList.transContent,
                                tradeDataList.transType
                            )
                        } else if (tradeDataList.transType == 2) {
                            if (isCryptocurrency(tradeDataList.transContent)) {
                                presenter.updateMemberWithdrawalLogDigitalPaymentDealTypeCancel(tradeDataList.transactionNumber, tradeDataList.payNumber)
                            } else {
                                presenter.updateMemberWithdrawalLogAccountBookDealTypeCancel(tradeDataList.transactionNumber, tradeDataList.payNumber)
                            }
                        }
                    }
                    confirmDialog?.show()
                }

                override fun showBtnBar(needShow: Boolean) {
                    llBtnView?.visibility = if (needShow) View.VISIBLE else View.GONE
                }

                override fun showUploadDialog(transType: Int, payNumber: String, paywayID: String, transContent: Int) {
                    // The record context is stored before the guard below, so an already open
                    // dialog leaves these fields holding the latest tapped record.
                    upTransType = transType
                    this@TradeFragment.payNumber = payNumber
                    this@TradeFragment.paywayID = paywayID
                    mTransContent = transContent

                    if (uploadDetailsDialog?.isShowing == true) {
                        return
                    }

                    uploadDetailsDialog = initUploadDialog(null, 0)
                    uploadDetailsDialog?.showDialog()
                }

                override fun showDoneUploadDialog(count: Int, transType: Int, payNumber: String, paywayID: String) {
                    upTransType = transType
                    this@TradeFragment.payNumber = payNumber
                    this@TradeFragment.paywayID = paywayID
                    // Remaining uploads are sent on to getImageData. For example, with limitCount
                    // 3 and count 1 the result is 3-1+1 = 3; with count 5 it is -1, which is
                    // clamped to 0; limitCount 0 gives -1.
                    val uploadCount = when {
                        limitCount == 0 -> {
                            -1 //無限
                        }
                        limitCount - count + 1 < 0 -> {
                            0 //沒有次數
                        }
                        else -> {
                            limitCount - count + 1 //還可以傳幾次
                        }
                    }
                    // The loading dialog is closed later in showDialogWithDetails, when the
                    // presenter hands back the image data.
                    KuDialogHelper.showLoadingDialog()
                    presenter.getImageData(this@TradeFragment.payNumber, this@TradeFragment.paywayID, uploadCount)
                }

                override fun onItemCheck(isCheck: Boolean) {
                    llBtnView?.visibility = if (isCheck) View.VISIBLE else View.GONE
                }
            })

        // Covers the case where the settings response came back before this adapter was built.
        messageSettingList?.let {
            tradeAdapter!!.updateAutoMessageSettingList(it)
        }

        rvTrade?.run {
            adapter = tradeAdapter
        }
    }

    /**
     * 初始化篩選條件Dialog
     */
    private fun initSelectClassDialog() {
        // Without a context, neither the search dialog nor the class dialog is built, and their
        // later show calls do nothing.
        val context = context ?: return
        searchDialog = Dialog(context, R.style.defaultDialogStyle).apply {
            setContentView(R.layout.dialog_member_trade_select)
            window?.apply {
                addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                setDimAmount(0.5f)
            }
            setCanceledOnTouchOutside(false)
            tvSearchView = findViewById(R.id.tvSearchView)
            // dialogClickListener is a property initialized at construction, so it already exists
            // when this runs from onActivityCreated.
            findViewById<View>(R.id.rlSearchView)?.setOnClickListener(dialogClickListener)
            findViewById<View>(R.id.btnStartSearch)?.setOnClickListener(dialogClickListener)
            findViewById<View>(R.id.btnStartSearch)?.background = KResourceUtil.getSimpleBackground(R.color.color_33ACFF, null, 2.5f)
            findViewById<View>(R.id.imgClose)?.setOnClickListener(dialogClickListener)
        }

        selectClassDialog = Dialog(context).apply {
            setContentView(R.layout.dialog_member_trade_select_class)
            val rvSelectClass = findViewById<RecyclerView>(R.id.rvSelectClass)?.apply {
                setHasFixedSize(true)
                layoutManager = LinearLayoutManager(context)
                addItemDecoration(DividerItemDecoration(context, DividerItemDecoration.VERTICAL))
            }

            // The order of this list fixes which row is which in the selector. Row 0, "all",
            // starts checked, and the tab clicks return to it through updateChecked(0).
            val transClassList = ArrayList<SelectClass>().apply {
                add(SelectClass(getString(R.string.trade_class_all)))
                add(SelectClass(getString(R.string.trade_class_deposit)))
                add(SelectClass(getString(R.string.trade_class_withdrawal)))
                add(SelectClass(getString(R.string.trade_class_transfer_out)))
                add(SelectClass(getString(R.string.trade_class_into)))
                get(0).isCheck = true
            }

            // Picking a class only stores transType and its label. Nothing is fetched until
            // btnStartSearch is pressed.
            tradeDialogAdapter = SelectDialogAdapter(transClassList) { className, classType ->
                selectClassDialog?.dismiss()
                tvSearchView?.text = className
                transType = classType
            }

            rvSelectClass?.adapter = tradeDialogAdapter
        }
    }

    /**
     * 初始化刪除確認彈窗
     */
    private fun initDeleteDialog() {
        context?.let { context ->
            btnDeleteDialog = CommonCancelAndOkDialog(
                context, object : CommonCancelAndOkDialog.OnDialogListener {
                    override fun onPositive() {
                        // Sends one request per selected ID. updateMemberWalletSumLogShowForMember
                        // counts the callbacks and reloads the list once all of them have reported
                        // back.
                        if (delSelect?.isNotEmpty() == true) {
                            KuDialogHelper.showLoadingDialog()
                            delSelect?.forEach {
                                presenter.updateMemberWalletSumLogShowForMember(it)
                            }
                        }
                    }

                    override fun onNegative() {}
                })
        }
    }

    /**
     * 初始化交易下拉選單
     */
    private fun initDropdownMenu() {
        context?.let {
            // Acts like a radio group: only the tapped image shows the check mark, and every other
            // image is cleared with resource 0.
            tradeTypeMenuWindow = TradeTypeMenuWindow(it, object : TradeTypeMenuWindow.TradeTypeMenuWindowListener {
                override fun onCheckBoxClick(img: AppCompatImageView, list: java.util.ArrayList<AppCompatImageView>) {
                    list.forEach {
                        if (it.id != img.id) {
                            it.setImageResource(0)
                        } else {
                            it.setImageResource(R.drawable.svg_ic_btn_confirm_blue)
                        }
                    }

                    updateTradeListFilter(img)
                }
            })

            // The button has no width until it has been laid out. The listener waits for a
            // non-zero width, removes itself so it runs once, and then sets the menu's minimum
            // width to match the button.
            rlDropMenuBtn?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    Constant.LOGGER.debug("tradeTypeMenuWindow  onGlobalLayout width:{}", rlDropMenuBtn?.width)

                    if (rlDropMenuBtn?.width != 0) {
                        rlDropMenuBtn?.viewTreeObserver?.removeOnGlobalLayoutListener(this)
                        tradeTypeMenuWindow?.setMinWidth(rlDropMenuBtn?.measuredWidth ?: 0)
                    }
                }
            })

            // With ACTION_OUTSIDE the coordinates are relative to the popup, which sits below the
            // button, so a touch on the button has y between minus the button height and 0.
            tradeTypeMenuWindow?.setTouchInterceptor { v, event ->
                if (event.action == MotionEvent.ACTION_OUTSIDE) {
                    // A touch on the dropdown button itself keeps the arrow in the open state
                    if (event.x < rlDropMenuBtn?.width ?: 0 && event.x > 0 && event.y > -(rlDropMenuBtn?.height
                            ?: 0) && event.y < 0
                    ) {
                        // Setting the flag to true here means the click that follows on vDropMenu
                        // goes to the else branch in onClick and closes the arrow, instead of
                        // reopening the menu.
                        isTradeTypeMenuWindowShowing = true
                        imgDropMenu?.setImageResource(R.drawable.svg_ic_icon_tag_arrow_down)
                        imgDropMenu?.rotation = 180f
                    } else {
                        isTradeTypeMenuWindowShowing = false
                        imgDropMenu?.setImageResource(R.drawable.svg_ic_icon_tag_arrow_down)
                        imgDropMenu?.rotation = 0f
                    }

                    tradeTypeMenuWindow?.dismiss()
                    // Returning true consumes the outside touch after the menu has been dismissed.
                    return@setTouchInterceptor true
                }
                return@setTouchInterceptor false
            }
        }
    }

    /**
     * 開啟拍照介面
     */
    internal fun openCamera() {
        val intentPhoto = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        // The timestamped name makes each photo file unique; for example, it yields names such as
        // 2024_01_31_13_05_09.jpg.
        val dateFormat = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA)
        fileName = "${dateFormat.format(System.currentTimeMillis())}.jpg"
        val imagePath = "${AppApplication.getExternalFilesDirE("Camera")}/$fileName"
        var uri: Uri
        // When no camera app resolves the intent, nothing is started and only fileName has
        // changed.
        if (intentPhoto.resolveActivity(AppApplication.applicationContext.packageManager) != null) {
            // Below Android N a plain path Uri is passed. From N onward a FileProvider content Uri
            // is needed, because handing a file Uri to another app throws there.
            uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                Uri.parse(imagePath)
            } else {
                FileProvider.getUriForFile(AppApplication.applicationContext, "com.obestseed.ku.id.fileprovider", File(imagePath))
            }
            intentPhoto.putExtra(MediaStore.EXTRA_OUTPUT, uri)
            // TRADE_RECORD_TAKE_PHOTO is matched in onActivityResult as the camera result. The
            // picture is written to the EXTRA_OUTPUT Uri, so no data intent is needed.
            startActivityForResult(intentPhoto, MainActivityKt.TRADE_RECORD_TAKE_PHOTO)
        }
    }

    /**
     * 建立上傳dialog
     */
    private fun initUploadDialog(imageDataResp: GetImageDataResp?, limitCount: Int): UploadDetailsDialog? {
        val context = this.context ?: return null
        // The upload dialog takes the current mTransContent and a closure built around this
        // fragment and its context.
        return UploadDetailsDialog(context, imageDataResp, limitCount, mTransContent, TradeFragmentInitUploadDialogClosure1x1(context, this))
    }

    /**
     * Rebuilds the same path and Uri as openCamera from the saved fileName, since the camera
     * writes to EXTRA_OUTPUT and sends back no data.
     */
    private fun showUpLoadDialogWithDetailsFromCamera() {
        val imagePath = "${AppApplication.getExternalFilesDirE("Camera")}/$fileName"
        val uri: Uri = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri.parse(imagePath)
        } else {
            FileProvider.getUriForFile(AppApplication.applicationContext, "com.obestseed.ku.id.fileprovider", File(imagePath))
        }
        // Results that arrive after the upload dialog has closed are ignored, and a file that
        // cannot be read ends the method quietly.
        if (uploadDetailsDialog?.isShowing == true) {
            val detail = FileChooser.getFileData(uri, AppApplication.applicationContext) ?: return
            uploadDetailsDialog?.setDetail(detail)
        }
    }

    private fun showUpLoadDialogWithDetailsFromAlbum(data: FileData) {
        if (uploadDetailsDialog?.isShowing == true) {
            uploadDetailsDialog?.setDetail(data)
        }
    }

    /**
     * Only RESULT_OK results for the two photo codes are handled here. Any other result, including
     * a cancelled camera, is passed to mPermission.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // camera
        if (requestCode == MainActivityKt.TRADE_RECORD_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            showUpLoadDialogWithDetailsFromCamera()
        } else if (requestCode == MainActivityKt.TRADE_RECORD_GET_PHOTO && resultCode == Activity.RESULT_OK) { // gallery
            if (data != null) {
                val chosePhoto: Uri?
                try {
                    chosePhoto = Uri.parse(Fortify.validMsg(data.dataString ?: ""))

                    chosePhoto.let { u ->
                        val detail = FileChooser.getFileData(u, AppApplication.applicationContext) ?: return
                        // Takes the text after the last dot as the suffix. "a.b.png" gives "png";
                        // a name without a dot gives the whole name, because -1 + 1 = 0.
                        val idx = detail.fileName.lastIndexOf(".") + 1
                        val suffix = detail.fileName.substring(idx)
                        fileName = detail.fileName
                        val formatList: List<String> = listOf("jpg", "png", "jpeg")
                        // The match is case-sensitive, so "IMG.PNG" is refused and triggers the
                        // upload-limit dialog.
                        if (formatList.contains(suffix)) {
                            showUpLoadDialogWithDetailsFromAlbum(detail)
                        } else {
                            KuDialogHelper.showAndBlock(DialogMessage(R.string.dialog_upload_limit))
                        }
                    }
                } catch (e: Exception) {
                    Constant.LOGGER.debug("chosePhoto is null : $e")
                }
            }
        } else {
            mPermission?.handlerResult(requestCode, resultCode, data)
        }
    }

    /**
     * Called once the presenter has fetched the record's images. It closes the loading dialog
     * opened by showDoneUploadDialog and opens the upload dialog with that data and limit.
     */
    fun showDialogWithDetails(getImageDataResp: GetImageDataResp?, limitCount: Int) {
        KuDialogHelper.dismissLoadingDialog()
        if (uploadDetailsDialog?.isShowing == true) {
            return
        }
        uploadDetailsDialog = initUploadDialog(getImageDataResp, limitCount)
        uploadDetailsDialog?.showDialog()
    }

    fun setUpLoadDialogProgressStatus(progress: Int) {
        if (uploadDetailsDialog?.isShowing == true) {
            uploadDetailsDialog?.setUploadStatus(progress)
        }
    }

    /**
     * Shows 90 straight away, then after 800 ms shows 100, closes the dialog and reloads the list
     * before the success message appears.
     */
    fun uploadDetailsSuccess() {
        uploadDetailsDialog?.setUploadStatus(90)
        rvTrade?.postDelayed({
            uploadDetailsDialog?.setUploadStatus(100)
            uploadDetailsDialog?.dismiss()
            resetView()
            KuDialogHelper.showAndBlock(DialogMessage(this, R.string.dialog_upload_success), TradeFragmentUploadDetailsSuccessClosure1x1, 0.46f)
        }, 800)
    }

    /**
     * Both the message dialog and the upload dialog close together when the member confirms, and
     * the list is then reloaded.
     */
    fun showErrorMsg() {
        KuDialogHelper.showAndBlock(DialogMessage(R.string.dialog_upload_fail))
        { activity ->
            SimpleMessageDialog(activity).apply {
                setCanceledOnTouchOutside(false)
                setListener { _ ->
                    uploadDetailsDialog?.dismiss()
                    dismiss()
                    resetView()
                }
            }
        }
    }

    /**
     * Switches the query back to the unfinished, unfiltered first page and reloads. The tab
     * styling is left as it is.
     */
    fun resetView() {
        queryType = TradeQueryType.UnFinish.value
        pageNumber = 0
        transType = 0
        dataList.clear()
        presenter.getMemberTransactionRecords(queryType, transType, pageNumber)
    }

    fun upRecordView(resp: GetTransactionRecordUploadSettingResp) {
        limitCount = resp.limitCount
        // The open flag decides in the adapter whether upload actions are offered. limitCount
        // feeds the remaining-count calculation.
        tradeAdapter?.upRecordView(resp.isOpen)
    }

    private fun setNoDataVisible(size: Int) {
        if (size == 0) {
            rlNoData?.visibility = View.VISIBLE
        } else {
            rlNoData?.visibility = View.GONE
        }
    }

    /**
     * The action bar title is reapplied on every resume, since other screens share the same bar.
     */
    override fun onResume() {
        super.onResume()
        baseListener?.updateActionBar(R.string.main_record)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the queued initial requests and clears paging state, so a recreated view starts
        // again from page 0 of the unfinished tab.
        KuAppStateUtilKt.instance.removeQueue(javaClass)
        queryType = TradeQueryType.UnFinish.value
        pageNumber = 0
        transType = 0
        tradeTypeMenuWindow?.dismiss()
    }

    override fun onPause() {
        super.onPause()
    }

    override fun onBackPressed(): Boolean {
        tradeTypeMenuWindow?.dismiss()
        return super.onBackPressed()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mPermission?.handlerResult(requestCode, permissions, grantResults)
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.vDropMenu -> {
                tradeTypeMenuWindow?.let {
                    // The menu opens only when it is not showing and the interceptor has not just
                    // marked it open. Otherwise this click is treated as a close and the arrow is
                    // reset.
                    if (!it.isShowing && !isTradeTypeMenuWindowShowing) {
                        // The menu is shown 5 dp left of and 5 dp above the button's lower-left
                        // corner.
                        tradeTypeMenuWindow?.showAsDropDown(
                            rlDropMenuBtn,
                            AppApplication.convertDpToPixel(AppApplication.applicationContext, -5),
                            AppApplication.convertDpToPixel(AppApplication.applicationContext, -5),
                            Gravity.START
                        )
                        isTradeTypeMenuWindowShowing = true
                        imgDropMenu?.setImageResource(R.drawable.svg_ic_icon_tag_arrow_down)
                        imgDropMenu?.rotation = 180f
                    } else {
                        isTradeTypeMenuWindowShowing = false
                        imgDropMenu?.setImageResource(R.drawable.svg_ic_icon_tag_arrow_down)
                        imgDropMenu?.rotation = 0f
                    }
                }
            }

            // Switching tabs resets the page, the class and the selector. Inside the ClickUtil
            // window it redraws from the cached first page, which is null when nothing is cached,
            // and then tempTradeList returns without drawing.
            R.id.vNow -> {
                queryType = TradeQueryType.Finish.value
                pageNumber = 0
                transType = 0
                tradeDialogAdapter?.updateChecked(0)
                changeTopBtn(tvNow, llNow)
                if (doneClickUtil.canRequest()) {
                    KuDialogHelper.showLoadingDialog()
                    presenter.getMemberTransactionRecords(queryType, transType, pageNumber)
                } else {
                    tempTradeList(doneTmpData)
                }
                resetTradeDropdownMenu()
            }

            R.id.vUndone -> {
                queryType = TradeQueryType.UnFinish.value
                pageNumber = 0
                transType = 0
                tradeDialogAdapter?.updateChecked(0)
                changeTopBtn(tvUndone, llUndone)
                if (unDoneClickUtil.canRequest()) {
                    KuDialogHelper.showLoadingDialog()
                    presenter.getMemberTransactionRecords(queryType, transType, pageNumber)
                } else {
                    tempTradeList(unDoneTmpData)
                }
                resetTradeDropdownMenu()
            }

            R.id.btnAll -> tradeAdapter?.allCheck(true)

            R.id.btnCancel -> tradeAdapter?.allCheck(false)

            // Captures the selection now, so later checkbox changes do not alter what onPositive
            // deletes.
            R.id.btnDel -> {
                delSelect = tradeAdapter?.delSelect()
                btnDeleteDialog?.let { dialog ->
                    dialog.setContentText(R.string.dialog_trade_isDelete_check)
                    dialog.show()
                }
            }
        }
    }

    /**
     * 切換上方按鈕的狀態
     */
    private fun changeTopBtn(tv: TextView?, frame: View?) {
        // Resets both tabs to unselected, hides the batch bar, then highlights the chosen tab.
        llNow?.setBackgroundResource(R.drawable.btn_about_type_unselected)
        tvNow?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
        llUndone?.setBackgroundResource(R.drawable.btn_about_type_unselected)
        tvUndone?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack))
        llBtnView?.visibility = View.GONE

        frame?.setBackgroundResource(R.drawable.btn_transfer_type_selected)
        tv?.setTextColor(ContextCompat.getColor(AppApplication.applicationContext, R.color.color_648FB2))

        // Clears the shown rows straight away, so the old tab's data is not visible while the new
        // request is running.
        if (tradeAdapter != null) {
            dataList.clear()
            tradeAdapter?.updateList(dataList, queryType, actionFilter)
        }
    }

    fun updateTradeList(data: TradeRespKt.TradeDataList) {
        // Responses that arrive while the fragment is hidden are dropped, and in that case the
        // loading dialog is left open.
        if (!isVisible) {
            return
        }
        pageNumber = data.pager.pageNumber
        hasNextPage = data.pager.isHasNextPage
        // Page 1 replaces the list and later pages are appended. Only an unfiltered first page is
        // cached and time-stamped for its tab.
        if (pageNumber == 1) {
            dataList.clear()
            if (transType == 0) {
                when (queryType) {
                    TradeQueryType.Finish.value -> {
                        doneTmpData = data
                        doneClickUtil.lastReqTime = System.currentTimeMillis()
                    }

                    TradeQueryType.UnFinish.value -> {
                        unDoneTmpData = data
                        unDoneClickUtil.lastReqTime = System.currentTimeMillis()
                    }
                }
            }
        }
        dataList.addAll(data.dataList)
        tradeAdapter?.updateList(dataList, queryType, actionFilter)
        tradeAdapter?.let {
            // The no-data view follows the adapter's item count after filtering, not the size of
            // dataList.
            setNoDataVisible(it.itemCount)
        }
        KuDialogHelper.dismissLoadingDialog()
    }

    /**
     * Redraws from a cached first page without a request, restoring its pager so that scrolling
     * continues from that page.
     */
    fun tempTradeList(data: TradeRespKt.TradeDataList?) {
        if (!isVisible) {
            return
        }
        if (data == null) {
            return
        }
        pageNumber = data.pager.pageNumber
        hasNextPage = data.pager.isHasNextPage
        dataList.clear()
        dataList.addAll(data.dataList)
        tradeAdapter?.updateList(dataList, queryType, actionFilter)
        tradeAdapter?.let {
            setNoDataVisible(it.itemCount)
        }
    }

    /**
     * An empty result also counts as a fresh response for throttling, so an unfiltered empty tab
     * is cached as null.
     */
    fun noTradeData() {
        if (transType == 0) {
            when (queryType) {
                TradeQueryType.Finish.value -> {
                    doneTmpData = null
                    doneClickUtil.lastReqTime = System.currentTimeMillis()
                }

                TradeQueryType.UnFinish.value -> {
                    unDoneTmpData = null
                    unDoneClickUtil.lastReqTime = System.currentTimeMillis()
                }
            }
        }
        pageNumber = 0
        hasNextPage = false
        dataList.clear()
        tradeAdapter?.updateList(dataList, queryType, actionFilter)
        tradeAdapter?.let {
            setNoDataVisible(it.itemCount)
        }
        KuDialogHelper.dismissLoadingDialog()
    }

    fun updateMemberWalletSumLogShowForMember(msg: String) {
        // Each delete callback adds one. Only when the count reaches the number of selected IDs
        // are the caches and throttle cleared and page 0 reloaded, and the count is then set back
        // to 0.
        delSuccessCount++
        delSelect?.let { list ->
            if (delSuccessCount == list.size) {
                when (queryType) {
                    TradeQueryType.Finish.value -> {
                        doneTmpData = null
                        // Setting lastReqTime to 0 and the cache to null makes the next tab click
                        // send a new request instead of showing stale rows.
                        doneClickUtil.lastReqTime = 0L
                    }

                    TradeQueryType.UnFinish.value -> {
                        unDoneTmpData = null
                        unDoneClickUtil.lastReqTime = 0L
                    }
                }

                delSuccessCount = 0
                dataList.clear()
                pageNumber = 0
                presenter.getMemberTransactionRecords(queryType, transType, 0)
                KuDialogHelper.showAndBlock(DialogMessage(this, msg), TradeFragmentUpdateMemberWalletSumLogShowForMemberClosure(msg), 0.46f)
            }
        }
    }

    /**
     * After a cancel succeeds, the current tab's cache and throttle are cleared and the first page
     * is fetched again with the current class.
     */
    fun updateDepositLogCancelResult(message: String) {
        KuDialogHelper.dismissLoadingDialog()
        KuDialogHelper.showAndBlock(DialogMessage(this, R.string.trade_cancel_success), TradeFragmentUpdateDepositLogCancelResultClosure, 0.46f)
        when (queryType) {
            TradeQueryType.Finish.value -> {
                doneTmpData = null
                doneClickUtil.lastReqTime = 0L
            }

            TradeQueryType.UnFinish.value -> {
                unDoneTmpData = null
                unDoneClickUtil.lastReqTime = 0L
            }
        }

        pageNumber = 0
        presenter.getMemberTransactionRecords(queryType, transType, 0)
    }

    fun getPaywayAutoMessageSetting(resp: GetPaywayAutoMessageSettingResp) {
        messageSettingList = resp.dataList
        messageSettingList?.let {
            tradeAdapter?.updateAutoMessageSettingList(it)
        }
        KuDialogHelper.dismissLoadingDialog()
    }

    fun resetTradeDropdownMenu() {
        tradeTypeMenuWindow?.reset()
    }

    /**
     * Search applies the chosen transType to the current tab from page 0. Picking a class in the
     * selector only changes transType.
     */
    private val dialogClickListener = View.OnClickListener { view: View ->
        when (view.id) {
            R.id.rlSearchView -> selectClassDialog?.show()
            R.id.imgClose -> searchDialog?.dismiss()
            R.id.btnStartSearch -> {
                searchDialog?.dismiss()
                KuDialogHelper.showLoadingDialog()
                pageNumber = 0
                presenter.getMemberTransactionRecords(queryType, transType, 0)
            }
        }
    }

    companion object {
        private const val QUERY_TYPE_PARAM = "QueryType"

        @JvmStatic
        fun newInstance(type: Int): TradeFragment {
            val fragment = TradeFragment()
            val args = Bundle()
            args.putInt(QUERY_TYPE_PARAM, type)
            fragment.arguments = args
            return fragment
        }
    }

    private fun updateTradeListFilter(img: AppCompatImageView) {
        // Maps the tapped checkbox to a filter; any id not listed falls back to showing all rows.
        actionFilter = when (img.id) {
            R.id.imgCheckBoxDeposit -> TradeAdapterKt.FILTER_DEPOSIT
            R.id.imgCheckBoxWithdrawal -> TradeAdapterKt.FILTER_WITHDRAWAL
            R.id.imgCheckBoxMemberTrans -> TradeAdapterKt.FILTER_MEMBER_TRANS
            else -> TradeAdapterKt.FILTER_ALL
        }

        // Filters the rows already loaded without a new request, and shows the no-data view when
        // no row matches.
        if (tradeAdapter?.filterItem(dataList, actionFilter) == 0) {
            rlNoData?.visibility = View.VISIBLE
        } else {
            rlNoData?.visibility = View.GONE
        }
    }

    private fun isCryptocurrency(contentType: Int): Boolean {
        return false
    }
}
