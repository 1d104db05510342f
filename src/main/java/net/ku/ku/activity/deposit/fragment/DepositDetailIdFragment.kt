/*
 * Shows the deposit screen for one chosen deposit category. The screen has a grid of categories,
 * an optional sub-type row and a content area that holds one payment-method view at a time. The
 * arguments pick the category, and onActivityCreated builds the popups, dialogs and adapters
 * before it queues the first fill of the header and sub-types. changeSubType resolves a
 * DepositTypeValue from KuCache, and changeContentClass swaps in the matching method view and asks
 * the presenter for existing deposit logs. The presenter answers through the public methods, which
 * close the loading dialog and then show result dialogs or move to other fragments through
 * MainActivityKt. currentDepositTypeValue, depositMethodView and transResp carry state between
 * those callbacks.
 */
package net.ku.ku.activity.deposit.fragment

import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.NestedScrollView
import androidx.core.widget.PopupWindowCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide

import java.math.BigDecimal
import java.util.ArrayList
import java.util.Collections
import java.util.concurrent.atomic.AtomicReference

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.deposit.DepositMethod
import net.ku.ku.activity.deposit.DepositSubTypeAdapter
import net.ku.ku.activity.deposit.adapter.DepositDetailAdapter
import net.ku.ku.activity.deposit.depositMethod.DepositATMView
import net.ku.ku.activity.deposit.depositMethod.DepositOnlineView
import net.ku.ku.activity.deposit.depositMethod.DepositQrCodeView
import net.ku.ku.activity.deposit.depositMethod.DepositWebBankView
import net.ku.ku.activity.deposit.depositMethod.DepositWireTransfer
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.activity.withdrawals.fragment.AddCreditCardIdFragment
import net.ku.ku.base.BaseDepositDialogFragment
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetMemberDepositDeleteTimesInfoResp
import net.ku.ku.data.api.response.GetMemberDepositLogAccountBookResp
import net.ku.ku.data.api.response.GetPaymentResItem
import net.ku.ku.data.api.response.SuccessGetOnlinePayLogResp
import net.ku.ku.data.bean.Deposit
import net.ku.ku.data.bean.DepositSubType
import net.ku.ku.data.bean.DepositTypeValue
import net.ku.ku.data.bean.DepositWebAccountData
import net.ku.ku.dialog.ConfirmDialog
import net.ku.ku.dialog.ImageDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuBankCardListView
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuKeyboardTextView
import net.ku.ku.util.MxExpandable
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.TipPopupWindow
import net.ku.ku.util.copyTextToClipboard
import net.ku.ku.value.Constant
import net.ku.ku.value.Key
import net.ku.ku.value.StatusCode

/**
 * Bundle keys for the deposit list and the selected index. newInstance, onCreate and onResume use
 * the literals "param1" and "param2" directly, so renaming a key here also means changing those
 * literals.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class DepositDetailIdFragment : BaseFragment(), View.OnClickListener {
    private var nestedScrollView: NestedScrollView? = null
    private var imgArrow: AppCompatImageView? = null
    private var imgIcon: AppCompatImageView? = null
    private var tvName: TextView? = null
    private var llBulletinList: LinearLayout? = null
    private var rvCategory: RecyclerView? = null
    private var llBulletinType: LinearLayout? = null
    private var llDepositSubType: RelativeLayout? = null
    private var rvDepositSubType: RecyclerView? = null
    private var llDepositContent: LinearLayout? = null
    /**
     * The method view currently inside llDepositContent. getPayment, createOnlinePayLog,
     * getPaymentError and showProcessingDialog cast it to DepositMethod to forward results to it.
     */
    private var depositMethodView: View? = null // ATM,網銀,快&掃
    /**
     * Inflated once in initTransDialog. It is shown again each time createMemberDepositLog runs,
     * or when the confirm dialog's cancel listener restores it.
     */
    private var transDialogView: View? = null // 入款申請Dialog
    private var exImgDialog: ImageDialog? = null

    private var clipboard: ClipboardManager? = null
    private var depositDetailAdapter: DepositDetailAdapter? = null
    private var depositSubTypeAdapter: DepositSubTypeAdapter? = null
    private var alertPopupWindow: PopupWindow? = null
    private var tipWindow: TipPopupWindow? = null
    private var tvAlertPopupContent: TextView? = null
    /**
     * Set by changeContentClass. goDepositBankSelectPage reads it for the DepositType and
     * FunctionType extras, and updateMemberDepositLogCancel uses it to rebuild the same content
     * after a cancel.
     */
    private var currentDepositTypeValue: DepositTypeValue? = null
    private var tvTransAmount: TextView? = null
    /**
     * The last log passed to createMemberDepositLog. The confirm dialog uses its transactionNumber
     * for the cancel request and its depositAmount to refill tvTransAmount.
     */
    private var transResp: GetMemberDepositLogAccountBookResp? = null
    private var confirmDialog: ConfirmDialog? = null
    private var spTop: Space? = null
    /**
     * The category list from the arguments. onCreate sets isFlag on at most one entry, and
     * onResume reloads the list from the arguments to choose the action-bar title.
     */
    private var depositList: List<Deposit>? = null

    /**
     * The presenter gets this fragment and calls back into its public methods. The delegates built
     * from it are handed to BaseFragment through getFragmentPresenterDelegates.
     */
    private val presenter = DepositDetailIdFragmentPresenter(this)
    private val fragmentPresenterDelegates = initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates

    companion object {
        @JvmStatic
        fun newInstance(depositList: ArrayList<Deposit>, position: Int): DepositDetailIdFragment {
            // Puts the list and index into arguments so they survive re-creation of the fragment.
            // The position is not checked here; onCreate skips flagging when the position is out
            // of range.
            val fragment = DepositDetailIdFragment()
            val args = Bundle()
            // 入款列表
            args.putParcelableArrayList("param1", depositList)
            // 第幾個入款類別
            args.putInt("param2", position)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply {
            // Gives the Bundle the class loader it needs to unparcel Deposit items.
            classLoader = Deposit::class.java.classLoader
            depositList = getParcelableArrayList("param1")
            // Every flag is cleared first, so at most one item stays flagged. For example, a
            // 5-item list with position 2 leaves only the third item true, while position 5 leaves
            // all five false.
            depositList?.let {
                for (deposit: Deposit in it) {
                    deposit.isFlag = false
                }
                val position = getInt("param2")
                if (it.size > position) {
                    it[position].isFlag = true
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_deposit_detail_id, container, false).apply {
            // Views are bound right after inflation, so the fields are set before
            // onActivityCreated runs the init methods.
            initView(this)
        }

    /**
     * The popups and dialogs are created before initAdapter. The method views that the adapter
     * callbacks build then find the alert and tip windows already in place.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initAlertPopupWindow()
        initTipWindow()
        initImgDialog()
        initAdapter()
        initTransDialog()
    }

    private fun initTransDialog() {
        // 沒有 Context 時就返回，不做 dialog 初始的動作
        val unwrapContext = this.context ?: return
        val inflater = LayoutInflater.from(unwrapContext)
        transDialogView = inflater.inflate(R.layout.dialog_alipay_apply_submit, null, false)
        val lp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // The dialog is 71% of the screen width, truncated by toInt. For example, 1080 px * 0.71 =
        // 766.8, which becomes 766 px.
        lp.width =
            (AppApplication.applicationContext.resources.displayMetrics.widthPixels * 0.71).toInt()
        transDialogView?.layoutParams = lp
        val btnCancel = transDialogView?.findViewById<Button>(R.id.btnCancel)
        tvTransAmount = transDialogView?.findViewById(R.id.tvAmount)
        val btnSubmit = transDialogView?.findViewById<Button>(R.id.btnSubmit)
        // Cancel does not cancel the log right away. It hides the content dialog and asks for
        // confirmation through confirmDialog.
        btnCancel?.setOnClickListener {
            (unwrapContext as? MainActivityKt)?.apply {
                hideContentDialogAndClear()
            }
            confirmDialog?.show()
        }
        // Submit only closes the dialog and shows the success message; no request is made here.
        btnSubmit?.setOnClickListener {
            (unwrapContext as? MainActivityKt)?.apply {
                hideContentDialogAndClear()
            }
            showSuccessDialog()
        }
        // The confirm path hides the dialog, shows loading and sends the cancel for the stored
        // transResp. updateMemberDepositLogCancel closes the loading dialog when the presenter
        // answers.
        confirmDialog = ConfirmDialog(
            unwrapContext,
            AppApplication.applicationContext.getString(R.string.dialog_confirm_cancel_check),
            View.OnClickListener {
                (unwrapContext as? MainActivityKt)?.apply {
                    hideContentDialogAndClear()
                }
                KuDialogHelper.showLoadingDialog()
                confirmDialog?.dismiss()
                transResp?.apply {
                    presenter.updateMemberDepositLogCancel(transactionNumber, "BA")
                }
            }
        )
        // Declining the confirmation brings back the transaction dialog with the stored amount,
        // but only while the fragment is visible. With no transResp nothing happens, and the
        // confirm dialog is not dismissed either.
        confirmDialog?.setCancelListener(
            View.OnClickListener {
                transResp?.let {
                    // toInt drops any fraction of the amount shown.
                    tvTransAmount?.text = it.depositAmount.toInt().toString()
                    if (isVisible) {
                        (getContext() as? MainActivityKt)?.apply {
                            transDialogView?.let { showContentDialogWithView(it) }
                        }
                    }
                    confirmDialog?.dismiss()
                }
            }
        )
    }

    /**
     * Only llBulletinType gets this fragment as its click listener, and onClick handles just that
     * id.
     */
    private fun initView(view: View?) {
        if (view != null) {
            nestedScrollView = view.findViewById(R.id.nestedScrollView)
            imgArrow = view.findViewById(R.id.imgArrow)
            imgIcon = view.findViewById(R.id.imgIcon)
            tvName = view.findViewById(R.id.tvName)
            llBulletinList = view.findViewById(R.id.llBulletinList)
            rvCategory = view.findViewById(R.id.rvCategory)
            llBulletinType = view.findViewById(R.id.llBulletinType)
            llBulletinType?.setOnClickListener(this)
            llDepositSubType = view.findViewById(R.id.llDepositSubType)
            rvDepositSubType = view.findViewById(R.id.rvDepositSubType)
            llDepositContent = view.findViewById(R.id.llDepositContent)
            spTop = view.findViewById(R.id.spTop)
        }
    }

    private fun initAdapter() {
        // Categories use 2 columns. Sub-types start at 3 columns, and changeSubType switches them
        // to 2 for category 1.
        rvCategory?.setHasFixedSize(true)
        rvCategory?.layoutManager = GridLayoutManager(getContext(), 2)
        rvDepositSubType?.setHasFixedSize(true)
        rvDepositSubType?.layoutManager = GridLayoutManager(getContext(), 3)

        depositDetailAdapter = DepositDetailAdapter(
            depositList, object : DepositDetailAdapter.OnItemClickListener {
                // Choosing a category refreshes the header and rebuilds the sub-types, with 0 as
                // the fallback number. It then toggles the bulletin list through performClick, as
                // a tap would, so an open list collapses, and it scrolls back to the top.
                override fun onItemClick(item: Deposit) {
                    updateSubTitle(item)
                    changeSubType(item, 0)
                    llBulletinType?.performClick()
                    nestedScrollView?.requestFocus()
                    nestedScrollView?.scrollTo(0, 0)
                }

                override fun onMaintainClick(position: Int) {
                    (getContext() as? MainActivityKt)?.apply {
                        // The elvis return leaves onMaintainClick without a dialog when
                        // depositList is null.
                        showDepositNewsDialog(depositList?.get(position) ?: return)
                    }
                }
            }
        )
        rvCategory?.adapter = depositDetailAdapter
        depositSubTypeAdapter = DepositSubTypeAdapter(
            object : DepositSubTypeAdapter.OnItemClickListener {
                override fun onItemClick(item: DepositSubType) {
                    changeContentClass(item.depositTypeValue)
                }

                // Only status 2 opens the news dialog. Online-pay sub-types show KuCache's entry
                // at index 0 instead of their own value.
                override fun onMaintainClick(item: DepositSubType) {
                    if (item.depositTypeValue.status == 2) {
                        val depositTypeValueForAtmAlipay =
                            if (item.depositTypeValue.depositType == DepositTypeValue.DEPOSIT_TYPE_ONLINE_PAY) {
                                KuCache.getInstance().getDepositTypeValue(0)
                            } else {
                                item.depositTypeValue
                            }
                        (getContext() as? MainActivityKt)?.apply {
                            showDepositNewsDialog(depositTypeValueForAtmAlipay)
                        }
                    }
                }
            }
        )
        rvDepositSubType?.adapter = depositSubTypeAdapter
        // The first fill is queued through KuAppStateUtilKt, keyed by this class. onDestroyView
        // removes the entries under that key.
        depositDetailAdapter?.currentSelectItem?.let { nonNullDeposit ->
            KuAppStateUtilKt.getInstance().addQueue({
                updateSubTitle(nonNullDeposit)
                changeSubType(nonNullDeposit, 0)
            }, javaClass, "onActivityCreated")
        }
    }

    private fun updateSubTitle(deposit: Deposit) {
        // Glide is tied to this fragment. If imgIcon is null, the return skips both the image and
        // the name.
        Glide.with(this)
            .load(deposit.icon)
            .into(imgIcon ?: return)
        tvName?.text = deposit.name
    }

    /**
     * Categories 0, 2, 3 and 4 take depositTypeValueList at the same index. Category 1 builds a
     * one-item sub-type list from index 1 when that entry's status is not 0. Any other number
     * resolves no value, so the adapter gets an empty list and the content area is left as it was.
     */
    fun changeSubType(deposit: Deposit?, depositNo: Int) {
        // The sub-type row is hidden first; only category 1 makes it visible again.
        llDepositSubType?.visibility = View.GONE
        val depositSubTypeList = ArrayList<DepositSubType>()
        val depositTypeValueList = KuCache.getInstance().depositTypeValueList
        val deposit_no = deposit?.no ?: depositNo
        Constant.LOGGER.debug("DepositNo:{}", deposit_no)
        var spanCount = 0
        var depositTypeValue: DepositTypeValue? = null
        when (deposit_no) {
            0 -> {
                // 線上入款
                depositTypeValue = depositTypeValueList[deposit_no]
            }

            1 -> {
                // 掃碼支付
                changeManagerSpanCount(2)
                // The QR entry is a fresh DepositTypeValue. Status 1 and status 2 copy the same
                // status fields through setStatus, and any other non-zero status leaves setStatus
                // uncalled.
                val qrPayDepositType = 1
                val depositTypeValueNL = depositTypeValueList[qrPayDepositType]
                if (checkDepositVisibleStatus(depositTypeValueNL)) {
                    val qrPay = DepositTypeValue(
                        depositTypeValueNL.cashFlowType,
                        depositTypeValueNL.functionType,
                        depositTypeValueNL.depositType,
                        depositTypeValueNL.url
                    )
                    if (depositTypeValueNL.status == 1) {
                        qrPay.setStatus(
                            depositTypeValueNL.commonStatus,
                            depositTypeValueNL.personalStatus,
                            depositTypeValueNL.memberCashFlowLimitResp
                        )
                    } else if (depositTypeValueNL.status == 2) {
                        qrPay.setStatus(
                            depositTypeValueNL.commonStatus,
                            depositTypeValueNL.personalStatus,
                            depositTypeValueNL.memberCashFlowLimitResp
                        )
                    }
                    depositSubTypeList.add(
                        DepositSubType(
                            AppApplication.applicationContext.getString(R.string.deposit_nl_qr_code),
                            R.drawable.svg_vi_ic_btn_qrn,
                            qrPay
                        )
                    )
                }
                llDepositSubType?.visibility = View.VISIBLE
                spanCount = 2
            }

            2, 3, 4 -> {
                // 2 ATM, 3 網銀 , 4電匯
                depositTypeValue = depositTypeValueList[deposit_no]
            }
        }
        // Picks the first sub-type with status 1, but only when no value was fixed above. For
        // category 1, if the single entry's status is 1, index 0 is selected and shown. Otherwise
        // selectItemIndex stays -1 and changeContentClass is not called. For categories 0 and 2 to
        // 4 the list is empty, so the loop does nothing.
        var selectItemIndex = -1
        for (i in depositSubTypeList.indices) {
            if (1 == depositSubTypeList[i].depositTypeValue.status) {
                if (depositTypeValue == null) {
                    depositTypeValue = depositSubTypeList[i].depositTypeValue
                    selectItemIndex = i
                    break
                }
            }
        }
        // The span count stays 0 unless the category is 1.
        depositSubTypeAdapter?.update(depositSubTypeList, selectItemIndex, spanCount, true)
        depositTypeValue?.let {
            changeContentClass(it)
        }
    }

    private fun changeManagerSpanCount(spacCount: Int) {
        val layoutManager = rvDepositSubType?.layoutManager
        if (layoutManager is GridLayoutManager) {
            layoutManager.spanCount = spacCount
        }
    }

    /**
     * Each branch first asks the presenter for existing logs of the type, then builds the method
     * view, passing this fragment's amount check as a callback. Without a Context nothing changes.
     * An unknown type gives null, which leaves llDepositContent empty, because it is cleared
     * before the when.
     */
    private fun changeContentClass(depositTypeValue: DepositTypeValue) {
        // 沒有 Context 時就返回，不做 dialog 初始的動作
        val unwrapContext = this.context ?: return
        llDepositContent?.removeAllViews()
        // Stored before the view is built, so a later cancel can rebuild the same type.
        currentDepositTypeValue = depositTypeValue
        val depositMethod: RelativeLayout? = when (depositTypeValue.depositType) {
            DepositTypeValue.DEPOSIT_TYPE_ATM_TRANS_ACCOUNT -> {
                // ATM,Bank
                presenter.getMemberDepositLogAccountBookByAccountIDForVN(depositTypeValue.depositType)
                DepositATMView(unwrapContext, depositTypeValue, presenter, object :
                    DepositATMView.OnClickListener {
                    override fun checkShowAlertPopupWindow(
                        tvDepositAmount: KuKeyboardTextView,
                        minDepositAmount: BigDecimal,
                        maxDepositAmount: BigDecimal,
                    ) =
                        this@DepositDetailIdFragment.checkShowAlertPopupWindow(
                            tvDepositAmount,
                            minDepositAmount,
                            maxDepositAmount
                        )

                    override fun goAddCreditCardFragment() {
                        val addCreditCardIdFragment =
                            AddCreditCardIdFragment.newInstance(R.string.deposit_atm_pay)
                        (getContext() as? MainActivityKt)?.apply {
                            changeFragment(
                                false,
                                addCreditCardIdFragment,
                                "KU_INDEX_ADD_CARD"
                            )
                        }
                    }
                })
            }

            DepositTypeValue.DEPOSIT_TYPE_WEB_BANK_TRANS_ACCOUNT -> {
                // Web Bank
                presenter.getMemberDepositLogAccountBookByAccountIDForVN(depositTypeValue.depositType)
                DepositWebBankView(unwrapContext, depositTypeValue, presenter, object :
                    DepositWebBankView.OnClickListener {
                    override fun hideKeyboard() {
                        this@DepositDetailIdFragment.hideKeyboard()
                    }

                    override fun putClip(text: String) {
                        // Removes every run of newlines before copying. For example,
                        // "Bank\nA\n\nB" becomes "BankAB".
                        copyTextToClipboard(text.replace("\n+".toRegex(), ""), this@DepositDetailIdFragment, true)
                    }

                    override fun checkShowAlertPopupWindow(
                        tvDepositAmount: KuKeyboardTextView,
                        minDepositAmount: BigDecimal,
                        maxDepositAmount: BigDecimal,
                    ) =
                        this@DepositDetailIdFragment.checkShowAlertPopupWindow(
                            tvDepositAmount,
                            minDepositAmount,
                            maxDepositAmount
                        )

                    override fun goAddCreditCardFragment() {
                        val addCreditCardIdFragment =
                            AddCreditCardIdFragment.newInstance(R.string.deposit_net_bank)
                        (getContext() as? MainActivityKt)?.apply {
                            changeFragment(
                                false,
                                addCreditCardIdFragment,
                                "KU_INDEX_ADD_CARD"
                            )
                        }
                    }
                })
            }

            DepositTypeValue.DEPOSIT_TYPE_WIRE_TRANSFER -> {
                // 電匯
                presenter.getMemberDepositLogAccountBookByAccountIDForVN(depositTypeValue.depositType)
                DepositWireTransfer(unwrapContext, depositTypeValue, presenter, object :
                    DepositWireTransfer.OnClickListener {
                    override fun checkShowAlertPopupWindow(
                        tvDepositAmount: KuKeyboardTextView,
                        minDepositAmount: BigDecimal,
                        maxDepositAmount: BigDecimal,
                    ) =
                        this@DepositDetailIdFragment.checkShowAlertPopupWindow(
                            tvDepositAmount,
                            minDepositAmount,
                            maxDepositAmount
                        )
                })
            }

            DepositTypeValue.DEPOSIT_TYPE_ONLINE_PAY -> {
                // 線上入款
                presenter.getMemberDepositLogOnlinePayByAccountID(depositTypeValue.depositType)
                // Only this branch touches spTop, and no code in this class sets it back to
                // visible.
                spTop?.visibility = View.GONE
                DepositOnlineView(unwrapContext, depositTypeValue, presenter, object :
                    DepositOnlineView.OnClickListener {
                    override fun checkShowAlertPopupWindow(
                        tvDepositAmount: KuKeyboardTextView,
                        minDepositAmount: BigDecimal,
                        maxDepositAmount: BigDecimal,
                    ) =
                        this@DepositDetailIdFragment.checkShowAlertPopupWindow(
                            tvDepositAmount,
                            minDepositAmount,
                            maxDepositAmount
                        )
                })
            }

            // The literal 115 is also matched in getPayment, getPaymentError and isQrPayProcess,
            // so those places must stay in step with this one.
            115 -> {
                // 快&掃碼入款-掃碼入款
                presenter.getMemberDepositLogAccountBookByAccountIDForVN(depositTypeValue.depositType)
                DepositQrCodeView(unwrapContext, depositTypeValue, presenter, object :
                    DepositQrCodeView.OnClickListener {
                    override fun checkShowAlertPopupWindow(
                        tvDepositAmount: KuKeyboardTextView,
                        minDepositAmount: BigDecimal,
                        maxDepositAmount: BigDecimal,
                    ) =
                        this@DepositDetailIdFragment.checkShowAlertPopupWindow(
                            tvDepositAmount,
                            minDepositAmount,
                            maxDepositAmount
                        )
                })
            }
            else -> null
        }

        (depositMethod)?.apply {
            // Before the new view goes in, the keyboard, the amount alert and the tip window are
            // closed and the area is cleared again.
            hideKeyboard()
            alertPopupWindow?.dismiss()
            tipWindow?.dismiss()
            llDepositContent?.removeAllViews()
            depositMethodView = this

            llDepositContent?.addView(depositMethodView)
        }
    }

    private fun goDepositWebPage(
        amt: String,
        depositType: String,
        functionType: String,
        depositNo: Int,
    ) {
        // Builds the extras for a web deposit page, including the stored token and the deposit
        // number to refresh on dismiss. They are delivered only when the Context is
        // MainActivityKt.
        val bundle = Bundle()
        bundle.putString("Amt", amt)
        bundle.putString("BankCodeID", "")
        bundle.putString("DepositType", depositType)
        bundle.putString("FunctionType", functionType)
        bundle.putString(
            "Token",
            MxSharedPreferences.getSpString(
                AppApplication.applicationContext,
                Key.Token.toString()
            )
        )
        (getContext())?.apply {
            bundle.putParcelable(
                "DISMISS_TYPE",
                BaseDepositDialogFragment.DismissType.GoDepositList
            )
            bundle.putInt("REFRESH_DEPOSIT_TYPE", depositNo)
            (this as? MainActivityKt)?.goDepositWebPage(bundle)
        }
    }

    // 顯示提示彈窗
    private fun showTipWindow(showDepositView: View?, hasPerformedByPost: Boolean) {
        // Shows the tip 85 dp above the anchor only when an anchor exists and hasPerformedByPost
        // is true; every other call hides it.
        if (showDepositView != null && hasPerformedByPost) {
            tipWindow?.showUpByPosition(
                showDepositView,
                0,
                AppApplication.convertDpToPixel(
                    AppApplication.applicationContext,
                    -85
                ),
                TipPopupWindow.TrianglePosition.BOTTOM_START
            )
        } else {
            tipWindow?.dismiss()
        }
    }

    /**
     * Only status 0 hides a sub-type; changeSubType uses this check for category 1 alone.
     */
    private fun checkDepositVisibleStatus(depositTypeValue: DepositTypeValue): Boolean =
        depositTypeValue.status != 0

    override fun onClick(v: View) {
        // When the list is hidden, this points the arrow up, expands the list and hides the
        // keyboard. Otherwise it points the arrow down and collapses the list. The !! needs
        // initView to have found llBulletinList.
        when (v.id) {
            R.id.llBulletinType -> {
                val isHide = llBulletinList?.visibility == View.GONE
                if (isHide) {
                    imgArrow?.setImageResource(R.drawable.svg_ic_icon_arrow_up)
                    MxExpandable.expand(llBulletinList!!)
                    hideKeyboard()
                } else {
                    imgArrow?.setImageResource(R.drawable.svg_ic_icon_arrow_down)
                    MxExpandable.collapse(llBulletinList!!)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // With no arguments the general deposit title is used. Otherwise the title follows the
        // number of the item at the stored position: numbers 0 to 4 each have a title, and any
        // other number leaves the title unchanged.
        baseListener?.apply {
            val args = arguments
            if (args == null) {
                updateActionBar(R.string.main_footer_deposit)
            } else {
                depositList = args.getParcelableArrayList("param1")
                val position = args.getInt("param2")
                val deposit = depositList?.get(position) ?: return
                when (deposit.no) {
                    0 -> updateActionBar(R.string.deposit_online)  // 線上
                    1 -> updateActionBar(R.string.deposit_scan_qr_code)
                    2 -> updateActionBar(R.string.deposit_atm_pay)
                    3 -> updateActionBar(R.string.deposit_net_bank)
                    4 -> updateActionBar(R.string.deposit_wire_trans_pay)
                }
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the tasks queued under this class and closes both popups together with the view.
        KuAppStateUtilKt.getInstance().removeQueue(javaClass)
        alertPopupWindow?.dismiss()
        tipWindow?.dismiss()
    }

    /*
     ** 設置標題
     */
    fun setTitle(title: Int) {
        // Does nothing while baseListener is null.
        baseListener?.apply {
            updateActionBar(title)
        }
    }

    fun getPayment(
        itemList: List<GetPaymentResItem>,
        depositType: Int,
        amt: Long,
    ) {
        // Types 106 and 115 sort the options and open the bank selection page, which closes the
        // loading dialog itself. Types 101, 103 and 104 hand the list to the current method view.
        // Every other type only closes the loading dialog.
        when (depositType) {
            106, 115 -> {
                // The cast and the in-place sort need a list that really is mutable;
                // getPaymentError passes a mutableListOf. A null description sorts as "". For
                // example, "B", null, "A" becomes null, "A", "B".
                Collections.sort(
                    itemList as MutableList<GetPaymentResItem>,
                    Comparator { bankCode1,
                        bankCode2,
                        ->
                        (bankCode1.description ?: "")
                            .compareTo(bankCode2.description ?: "")
                    }
                )
                goDepositBankSelectPage(itemList, amt)
                return
            }

            101, 103, 104 -> {
                (depositMethodView as? DepositMethod)?.apply {
                    getPayment(itemList)
                }
            }

            else -> {}
        }
        KuDialogHelper.dismissLoadingDialog()
    }

    fun goOnlinePayLogPage(respOnlinePayLog: SuccessGetOnlinePayLogResp?, resp: GetMemberDepositDeleteTimesInfoResp?) {
        // Loading is closed first, so it goes away even when a null response makes the method
        // return.
        KuDialogHelper.dismissLoadingDialog()

        if (respOnlinePayLog == null || resp == null) {
            return
        }

        respOnlinePayLog.apply {
            // Builds the record data with deposit type fixed at 106 and the delete rules taken
            // from resp, then opens DepositRecordFragment with it.
            val depositWebAccountData = DepositWebAccountData(
                bankName,
                bankBranchName,
                accountName,
                bankAccount,
                "",
                false,
                "",
                amount,
                false,
                106,
                transactionNumber,
                expiredTime,
                timeLimit,
                resp.canDelete,
                resp.cycleValue
            )

            val fragment = DepositRecordFragment.newInstanceByData(depositWebAccountData)

            (getContext() as? MainActivityKt)?.apply {
                changeFragment(false, fragment, "KU_INDEX_DEPOSIT_BANK_RECORD")
            }
        }
    }

    fun createOnlinePayLog(bankCodeId: String, depositType: String) {
        // Only the string "106" is forwarded; any other type is ignored.
        if (depositType == "106") {
            (depositMethodView as? DepositMethod)?.createOnlinePayLog(bankCodeId)
        }
    }

    fun showErrorDialog(msg: String?) {
        // A null msg falls back to the generic fail text in DialogMessage. The closure still
        // receives the raw msg for its dialog body.
        KuDialogHelper.showAndBlock(
            DialogMessage(
                this,
                msg ?: AppApplication.applicationContext.getString(R.string.deposit_online_fail)
            ),
            DepositDetailIdFragmentShowErrorDialogClosure(msg)
        )
        KuDialogHelper.dismissLoadingDialog()
    }

    private fun initTipWindow() {
        // Without a Context, tipWindow stays null and showTipWindow does nothing.
        tipWindow = context?.let {
            TipPopupWindow(
                it,
                0,
                R.string.deposit_zalo_pay_trans_no_tip,
                TipPopupWindow.WindowStyle.ORANGE_STYLE
            )
        }

        tipWindow?.apply {
            setLayoutType(TipPopupWindow.TrianglePosition.LAYOUT_WRAP)
        }
    }

    // 更新卡片列表
    fun updateCardList() {
        // The card list is looked up inside the current method view and may be absent. Any
        // exception from the refresh is logged, and the method carries on.
        try {
            llDepositContent?.findViewById<KuBankCardListView>(R.id.cardListView)?.apply {
                updateDataAndView()
            }
        } catch (e: Exception) {
            Constant.LOGGER.debug("DepositDetailViFragment updateCardList error")
        }
    }

    fun createMemberDepositLog(depositLogResp: GetMemberDepositLogAccountBookResp?) {
        KuDialogHelper.dismissLoadingDialog()
        // Stores the log for the cancel flow and fills in the amount even while hidden. The
        // transaction dialog is shown only while the fragment is visible.
        if (depositLogResp == null) {
            return
        }

        transResp = depositLogResp
        tvTransAmount?.text = depositLogResp.depositAmount.toInt().toString()
        if (isVisible) {
            (getContext() as? MainActivityKt)?.apply {
                transDialogView?.let { showContentDialogWithView(it) }
            }
        }
    }

    private fun showSuccessDialog() {
        context?.let {
            // Confirming moves to the record page and clears the content dialog.
            SimpleMessageDialog(it).apply {
                setListener {
                    (this@DepositDetailIdFragment.context as? MainActivityKt)?.apply {
                        changeFragment("KU_INDEX_RECORD")
                        hideContentDialogAndClear()
                    }
                }

                setTitle(R.string.dialog_information)
                setDialogValue(
                    AppApplication.applicationContext.getString(R.string.deposit_alipay_dialog_success_content), true
                )
                show()
            }
        }
    }

    fun updateDeleteWithdrawalBankInfoResult() {
        // Closes loading, asks the presenter to reload the withdrawal bank info and collapses the
        // card list found in the current content.
        KuDialogHelper.dismissLoadingDialog()
        val bankCardList = llDepositContent?.findViewById<KuBankCardListView>(R.id.cardListView)
        presenter.getMemberWithdrawalBankInfoByAccountID()
        bankCardList?.collapse()
    }

    fun updateCardSetting(isDeletable: Boolean?) {
        // A null value leaves the card list's deletable state as it is.
        if (isDeletable == null) {
            return
        }

        llDepositContent?.findViewById<KuBankCardListView>(R.id.cardListView)?.apply {
            setDeletable(isDeletable)
        }
    }

    fun updateMemberDepositLogCancel() {
        (getContext() as? MainActivityKt)?.apply {
            hideContentDialogAndClear()
        }

        KuDialogHelper.dismissLoadingDialog()
        KuDialogHelper.showAndBlock(
            DialogMessage(
                this,
                R.string.trade_cancel_success
            ),
            DepositDetailIdFragmentUpdateMemberDepositLogCancelClosure, 460f / 1000f
        )
        changeContentClass(currentDepositTypeValue ?: return)
    }

    fun goTradeRecord() {
        (getContext() as? MainActivityKt)?.apply {
            changeFragment("KU_INDEX_RECORD")
        }
    }

    fun getMemberDepositLogAccountBookByAccountID(
        getMemberDepositLogAccountBookResponse: List<GetMemberDepositLogAccountBookResp?>?,
        goDepositCancelPage: Int,
    ) {
        // Any non-empty list, even one that holds only nulls, opens the processing dialog.
        if (getMemberDepositLogAccountBookResponse == null || getMemberDepositLogAccountBookResponse.isEmpty()) {
            return
        }
        if (getContext() == null) {
            return
        }
        showProcessingDialog()
    }

    fun getPaymentError(resp: ErrorResp, depositType: Int, amt: Long, dialogRestrictView: View) {
        // Types 101, 103 and 104 get one placeholder option whose description is the no-bank text.
        // Type 115 keeps the text only for the error message, and other types get neither.
        // getPayment then runs with the possibly empty list. For 115 the empty list skips the bank
        // page but still closes loading.
        val statusCode = StatusCode.getEnum(resp.error.code)
        val wrapPaymentList = mutableListOf<GetPaymentResItem>()
        // A mutable holder shared with the error closure. It stays null for every type except 101,
        // 103, 104 and 115.
        val noBankOption = AtomicReference<String?>()
        when (depositType) {
            101, 103, 104 -> {
                val getPaymentResItem = GetPaymentResItem()
                noBankOption.set(
                    AppApplication.applicationContext.getString(R.string.deposit_no_bank_option)
                )
                getPaymentResItem.description = noBankOption.get()
                wrapPaymentList.add(getPaymentResItem)
            }

            115 -> {
                noBankOption.set(
                    AppApplication.applicationContext.getString(R.string.deposit_no_bank_option)
                )
            }
        }
        (depositMethodView as? DepositMethod)?.apply {
            // checkOtherDialog receives the closure that later shows either the no-bank text or
            // the general status handling.
            checkOtherDialog(
                DepositDetailIdFragmentGetPaymentErrorClosure(statusCode, noBankOption, dialogRestrictView, resp)
            )
        }
        getPayment(wrapPaymentList, depositType, amt)
    }

    private fun goDepositBankSelectPage(
        paymentList: List<GetPaymentResItem>,
        cashAmount: Long,
    ) {
        // Logs the type and the first option's GUID, or "list size 0" when the list is empty.
        Constant.LOGGER.debug(
            "DepositType:{},AccountBookGUID:{}",
            currentDepositTypeValue?.depositType,
            (
                if (paymentList.isNotEmpty()) {
                    paymentList[0].accountBookGUID
                } else {
                    "list size 0"
                }
                ),
        )
        // The page opens only for a non-empty list, while loading is closed in both cases. The
        // options are copied into an ArrayList for the Bundle.
        if (paymentList.isNotEmpty()) {
            val args = Bundle().apply {
                putString("Amt", cashAmount.toString())
                putParcelableArrayList("PaymentList", ArrayList(paymentList))
                putString(
                    "DepositType",
                    currentDepositTypeValue?.depositType.toString()
                )
                putString("FunctionType", currentDepositTypeValue?.functionType.toString())
                putString(
                    "Token",
                    MxSharedPreferences.getSpString(
                        AppApplication.applicationContext,
                        Key.Token.toString()
                    )
                )
            }
            (getContext() as? MainActivityKt)?.apply {
                goDepositBankSelectPage(args)
            }
        }
        KuDialogHelper.dismissLoadingDialog()
    }

    private fun showProcessingDialog() {
        // Builds a fresh dialog on each call, 75% of the screen width; for example, 1080 px
        // becomes 810 px. This local transDialogView shadows the field, so the cancel-flow dialog
        // is not touched.
        val unwrapContext = context
        val inflater = LayoutInflater.from(unwrapContext)
        val transDialogView = inflater.inflate(
            R.layout.dialog_alipay_apply_log_success,
            null,
            false
        )
        val lp = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        lp.width =
            (AppApplication.applicationContext.resources.displayMetrics.widthPixels * 0.75).toInt()
        transDialogView?.layoutParams = lp
        val btnSubmit = transDialogView.findViewById<Button>(R.id.btnSubmit)
        val tvContent = transDialogView.findViewById<TextView>(R.id.tvContent)
        tvContent.setText(R.string.deposit_has_other_application_tip)
        (unwrapContext as? MainActivityKt)?.runOnUiThread {
            (depositMethodView as DepositMethod).setBtnSubmitEnableFlag(false)
        }
        btnSubmit.setOnClickListener {
            (unwrapContext as? MainActivityKt)?.apply {
                changeFragment("KU_INDEX_RECORD")
                hideContentDialogAndClear()
            }
        }
        // The dialog is shown, and loading closed, only while the fragment is visible.
        if (isVisible) {
            (unwrapContext as? MainActivityKt)?.apply {
                transDialogView?.let { showContentDialogWithView(it) }
            }

            KuDialogHelper.dismissLoadingDialog()
        }
    }

    private fun initImgDialog() {
        // Without a Context, exImgDialog stays null.
        val unwrapContext = this.context ?: return
        exImgDialog = ImageDialog(unwrapContext)
    }

    private fun initAlertPopupWindow() {
        // The window is wrap-sized, has a transparent background and is not closed by outside
        // touches; it closes only where the code calls dismiss.
        val unwrapContext = context
        val popupView = View.inflate(unwrapContext, R.layout.window_alert_popup, null)
        alertPopupWindow = PopupWindow(unwrapContext).apply {
            contentView = popupView
        }
        tvAlertPopupContent = popupView.findViewById(R.id.tvAlertPopupContent)
        alertPopupWindow?.width = ViewGroup.LayoutParams.WRAP_CONTENT
        alertPopupWindow?.height = ViewGroup.LayoutParams.WRAP_CONTENT
        alertPopupWindow?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        alertPopupWindow?.isOutsideTouchable = false
    }

    private fun checkShowAlertPopupWindow(
        tvDepositAmount: KuKeyboardTextView,
        minDepositAmount: BigDecimal,
        maxDepositAmount: BigDecimal,
    ): Boolean {
        // Returns false only when the amount is out of range. In that case it shows the range
        // popup above the field and colours the text red. An in-range amount turns the text black,
        // and empty input closes the popup; both of those return true. A max whose toInt is 0
        // means there is no upper bound. For example, min 100, max 0 and input 500 passes. Min
        // 100, max 1000 and input 1500 fails with "100 ∼ 1000" followed by the point text.
        if (tvDepositAmount.text.isNotEmpty()) {
            // The text must parse as a number, because the BigDecimal constructor throws on
            // anything else.
            val inputDepositAmount = BigDecimal(tvDepositAmount.text.toString())
            alertPopupWindow?.dismiss()

            var msg = minDepositAmount.toString() + " ∼ " + maxDepositAmount + " " +
                AppApplication.applicationContext.getString(R.string.deposit_tip_point)

            if (maxDepositAmount.toInt() == 0) {
                msg = String.format(
                    AppApplication.applicationContext.getString(R.string.deposit_more_than_amount_tip),
                    minDepositAmount
                )
            }

            if (inputDepositAmount < minDepositAmount ||
                (maxDepositAmount.toInt() > 0 && inputDepositAmount > maxDepositAmount)
            ) {
                tvAlertPopupContent?.text = msg

                alertPopupWindow?.apply {
                    // The negative y offset, the field height plus 20 dp, lifts the popup so it
                    // sits above the field.
                    PopupWindowCompat.showAsDropDown(
                        this,
                        tvDepositAmount,
                        0,
                        -(
                            tvDepositAmount.height +
                                AppApplication.convertDpToPixel(
                                    AppApplication.applicationContext,
                                    20
                                )
                            ),
                        Gravity.START
                    )
                }

                tvDepositAmount.setTextColor(
                    ContextCompat.getColor(
                        AppApplication.applicationContext,
                        R.color.color_FF0000
                    )
                )

                return false
            } else {
                tvDepositAmount.setTextColor(
                    ContextCompat.getColor(
                        AppApplication.applicationContext,
                        R.color.colorBlack
                    )
                )
            }
        } else {
            alertPopupWindow?.dismiss()
        }

        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The clipboard service is fetched once the fragment attaches, before onCreate.
        clipboard = context.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    }

    private fun isQrPayProcess(getMemberDepositLogAccountBookResp: List<GetMemberDepositLogAccountBookResp>): Boolean =
        when (getMemberDepositLogAccountBookResp[0].depositType) {
            115 -> true
            else -> false
        }
}
