/*
 * Tracks one rebate deposit order by its transaction number in a full-screen dialog fragment. It
 * polls the order through DepositPollingTimer and redraws a four-step progress strip, a countdown,
 * payee details and action buttons from each response's dealType, remainSeconds and IsRevert. The
 * first response passed to getOrder triggers a check for previously uploaded details and then
 * starts the countdown and polling; every later response goes to doPollingProcess. A local
 * CountDownTimer and the shared timeout flag switch the screen to the failure view when the
 * remaining time runs out, and the final deal types stop polling. A second flow picks a payment
 * screenshot from the camera or album, uploads it through the presenter and unlocks the
 * done-payment button once details exist.
 */
package net.ku.ku.activity.deposit.dialogFragment

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.provider.MediaStore
import android.text.Html
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintSet
import androidx.constraintlayout.widget.Group
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.fragment.app.DialogFragment
import com.bumptech.glide.Glide
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.base.BaseDepositDialogFragment
import net.ku.ku.data.api.request.CheckDepositRecordDetailExistReq
import net.ku.ku.data.api.request.GetMemberDepositLogRebateByTransactionNumberReq
import net.ku.ku.data.api.request.UploadFilesReq
import net.ku.ku.data.api.response.GetImageDataResp
import net.ku.ku.data.api.response.GetMemberDepositLogRebateByTransactionNumberResp
import net.ku.ku.dialog.CommonCancelAndOkDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.dialog.UploadDetailsDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.fileData.FileChooser
import net.ku.ku.module.common.fileData.FileData
import net.ku.ku.module.common.util.setCustomClickListener
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuNetworkUtil
import net.ku.ku.util.copyTextToClipboard
import net.ku.ku.util.fortify.Fortify
import net.ku.ku.util.permission.Permission
import net.ku.ku.value.Config
import net.ku.ku.value.Constant
import java.io.File
import java.math.RoundingMode
import java.text.SimpleDateFormat
import java.util.Locale

class RebatePollingDialogFragment : BaseDepositDialogFragment() {

    /**
     * Created with the fragment itself, so the presenter is available before any lifecycle
     * callback runs.
     */
    private val presenter = RebatePollingDialogFragmentPresenter(this)

    /**
     * The presenter is registered through initLifecycleDelegates so the base class can forward
     * lifecycle events to it via getFragmentPresenterDelegates.
     */
    private val fragmentPresenterDelegates: Array<FragmentPresenter<*>> =
        initLifecycleDelegates(presenter)
    override fun getFragmentPresenterDelegates() = fragmentPresenterDelegates

    // 返水-轮询
    private var transactionNumber: GetMemberDepositLogRebateByTransactionNumberReq? = null
    /**
     * Root ConstraintLayout that the ConstraintSet blocks clone and re-apply when the amount
     * title's horizontal bias is changed.
     */
    private var clRebateLayout: ConstraintLayout? = null
    private var rlBack: RelativeLayout? = null

    private var tvTitleName: TextView? = null//標題
    private var tvAmount: AppCompatTextView? = null//已转换KU點數

    private var tvAmountTitle: AppCompatTextView? = null//已转换KU點數標題

    private var groupMatchTime: Group? = null//兑换KU点标题与时间
    private var tvMatchTimeTitle: AppCompatTextView? = null

    private var groupRebatePollingPoint: Group? = null
    private var tvTip: AppCompatTextView? = null//小标题
    private var tvStatusTip: AppCompatTextView? = null//大标题
    private var imgStatus: ImageView? = null
    private var imgStates0: AppCompatImageView? = null
    private var imgStates1: AppCompatImageView? = null
    private var imgStates2: AppCompatImageView? = null
    private var imgStates3: AppCompatImageView? = null

    private var tvMatchTime: AppCompatTextView? = null

    private var type6: Group? = null
    private var type7: Group? = null
    private var tvBonusRule: AppCompatTextView? = null
    private var tvPayAccount: AppCompatTextView? = null
    private var btnPayAccount: AppCompatButton? = null
    private var tvPayNumber: AppCompatTextView? = null
    private var btnPayNumber: AppCompatButton? = null
    private var tvPayBank: AppCompatTextView? = null
    private var btnPayBank: AppCompatButton? = null
    private var tvPoint: AppCompatTextView? = null
    private var btnPoint: AppCompatButton? = null
    private var btnCancelPay: AppCompatButton? = null
    private var vCancelPayMargin: View? = null
    private var btnUploadInfo: AppCompatButton? = null
    private var btnDonePay: AppCompatButton? = null
    private var loadingDialog: Dialog? = null
    /**
     * Created by setPollingTimer only after the first order response, so startPolling and
     * stopPolling do nothing before that.
     */
    private var pollingTimer: DepositPollingTimer? = null
    /**
     * Countdown for the current stage, rebuilt by setTimer each time the order moves to stage 7 or
     * 8; it is set to null when cancelled so that a stale timer is never restarted.
     */
    private var limitTimer: CountDownTimer? = null
    /**
     * Becomes true when limitTimer finishes and is reset to false on every tick; the dealType 6, 7
     * and 8 branches treat it like remainSeconds <= 0 and show the failure view.
     */
    private var timeout: Boolean = false
    /**
     * Seconds copied from the latest remainSeconds when setTimer runs; the countdown's own counter
     * starts from this value.
     */
    private var limitedTime: Int = 0
    /**
     * Built in initView only when a context exists; its positive button asks the presenter to
     * cancel the order.
     */
    private var cancelOrderDialog: CommonCancelAndOkDialog? = null

    //截图上传
    private var detailUploadCount = 0
    /**
     * Sent as the transaction type in UploadFilesReq; it has the same value as mTransContent,
     * which goes to UploadDetailsDialog instead.
     */
    private val transType = 23
    /**
     * Shared between the camera and album flows: openCamera or the album result writes it, and
     * both showUpLoadDialogWithDetailsFromCamera (to rebuild the path) and uploadDetails (as the
     * uploaded file name) read it.
     */
    private var fileName = ""
    private var uploadDetailsDialog: UploadDetailsDialog? = null
    /**
     * Rebuilt on each camera request; onActivityResult and onRequestPermissionsResult forward
     * results to whichever Permission was built last.
     */
    private var mPermission: Permission? = null
    /**
     * Filled from the first order response in getOrder, then reused for the detail-exist check,
     * image lookups and uploads.
     */
    private var payNumber: String = ""

    /**
     * Public and not set anywhere in this class; the upload button passes uploadCount -
     * detailUploadCount as the remaining limit, e.g. 3 - 1 = 2.
     */
    var uploadCount = 0


    //判斷第一次進來有沒有上傳過
    private var isDetailExist: Boolean = false

    /**
     * Public flag that this class never reads.
     */
    var isUploadOpen: Boolean = false

    /**
     * Set in onCreate and cleared only inside the detail-exist callback, so the first response
     * (and any that arrive before that callback) take the setup path in getOrder.
     */
    private var isFirstTime: Boolean = false
    /**
     * Fixed to "RD" in getOrder and passed with payNumber to every detail check, image lookup and
     * upload request.
     */
    private var paywayID = ""
    /**
     * Passed to UploadDetailsDialog as its content type; it has the same value as transType.
     */
    private val mTransContent = 23//上傳截圖的 type

    /**
     * Applies the deposit dialog theme at construction time, before onCreateDialog can read the
     * style.
     */
    init {
        setStyle(DialogFragment.STYLE_NORMAL, R.style.AppTheme_DepositDialog)
    }

    companion object {
        /**
         * The caller's bundle is stored as-is, so onCreate can read the "REQ" parcelable back from
         * it after recreation.
         */
        @JvmStatic
        fun getInstance(data: Bundle): RebatePollingDialogFragment {
            val fragment = RebatePollingDialogFragment()
            fragment.arguments = data
            return fragment
        }
    }


    /**
     * If the bundle has no "REQ" entry, transactionNumber stays null and every order fetch, poll,
     * cancel and done action below is skipped by its ?.run guard.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.run {
            transactionNumber =
                getParcelable("REQ") as GetMemberDepositLogRebateByTransactionNumberReq?
        }
        isFirstTime = true
    }

    /**
     * Views are bound right after inflation so onActivityCreated and later callbacks can find
     * them.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_rebate_polling, container, false)
        initView(view)
        return view
    }

    /**
     * Both requests are queued through KuAppStateUtilKt under this class as the key, which
     * onDestroyView removes; the setting result is handled by the generated closure object.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        KuAppStateUtilKt.getInstance().addQueue({
            transactionNumber?.run { presenter.getMemberDepositLogRebateByTransactionNumber(this) }
            presenter.getTransactionRecordUploadSetting(RebatePollingDialogFragmentOnActivityCreatedClosure1x2(this))
        }, javaClass, "onActivityCreated")
        super.onActivityCreated(savedInstanceState)
    }

    /**
     * Binds every view and wires the click handlers. The done button starts disabled and only
     * becomes enabled once uploaded details are known to exist.
     */
    private fun initView(view: View) {
        initLoadingDialog()
        clRebateLayout = view.findViewById(R.id.clRebateLayout)
        rlBack = view.findViewById(R.id.rlBack)
        tvTitleName = view.findViewById(R.id.tvTitleName)
        tvAmount = view.findViewById(R.id.tvAmount)
        tvAmountTitle = view.findViewById(R.id.tvAmountTitle)
        groupMatchTime = view.findViewById(R.id.group_rebate_timer)
        tvMatchTimeTitle = view.findViewById(R.id.tvMatchTimeTitle)
        tvMatchTime = view.findViewById(R.id.tvMatchTime)
        type6 = view.findViewById(R.id.rebate_polling_type6)
        type7 = view.findViewById(R.id.rebate_polling_type7)
        tvBonusRule = view.findViewById(R.id.tvBonusRule)
        tvPayAccount = view.findViewById(R.id.tvPayAccount)
        btnPayAccount = view.findViewById(R.id.btnPayAccount)
        tvPayNumber = view.findViewById(R.id.tvPayNumber)
        btnPayNumber = view.findViewById(R.id.btnPayNumber)
        tvPayBank = view.findViewById(R.id.tvPayBank)
        btnPayBank = view.findViewById(R.id.btnPayBank)
        tvPoint = view.findViewById(R.id.tvPoint)
        btnPoint = view.findViewById(R.id.btnPoint)
        btnCancelPay = view.findViewById(R.id.btnCancelPay)
        vCancelPayMargin = view.findViewById(R.id.vCancelPayMargin)
        btnUploadInfo = view.findViewById(R.id.btnUploadInfo)
        btnDonePay = view.findViewById(R.id.btnDonePay)
        btnDonePay?.isEnabled = false

        groupRebatePollingPoint = view.findViewById(R.id.group_rebate_polling_point)
        tvStatusTip = view.findViewById(R.id.tvStatusTip)
        tvTip = view.findViewById(R.id.tvTip)
        imgStatus = view.findViewById(R.id.imgStatus)
        imgStates0 = view.findViewById(R.id.imgStates0)
        imgStates1 = view.findViewById(R.id.imgStates1)
        imgStates2 = view.findViewById(R.id.imgStates2)
        imgStates3 = view.findViewById(R.id.imgStates3)

        btnPayAccount?.setCustomClick()
        btnPayNumber?.setCustomClick()
        btnPayBank?.setCustomClick()
        btnPoint?.setCustomClick()
        tvTitleName?.text = ""
        rlBack?.setOnClickListener {
            dismiss()
        }
        btnCancelPay?.setOnClickListener {
            cancelOrderDialog?.run {
                setContentText(R.string.deposit_rebate_cancel_order_title)
                show()
            }
        }
        btnUploadInfo?.setOnClickListener {
            if (isDetailExist) {
                KuDialogHelper.showLoadingDialog()
                presenter.getImageData(payNumber, paywayID, uploadCount - detailUploadCount)
            } else {
                uploadDetailsDialog = initUploadDialog(null,0)
                uploadDetailsDialog?.showDialog()
            }
        }

        btnDonePay?.setOnClickListener {
            transactionNumber?.run {
                presenter.updateMemberDepositLogRebateTransferred(this)
                btnDonePay?.isEnabled = false
                btnUploadInfo?.isEnabled = false
                btnCancelPay?.isEnabled = false
                btnDonePay?.setBackgroundResource(R.drawable.btn_color_888888_background)
                btnUploadInfo?.setBackgroundResource(R.drawable.btn_color_888888_background)
            }
        }
        // The cancel-confirmation dialog is created here rather than in the click handler; without
        // a context it stays null and the cancel button does nothing.
        context?.let { c ->
            cancelOrderDialog = CommonCancelAndOkDialog(c, object :
                CommonCancelAndOkDialog.OnDialogListener {
                override fun onPositive() {
                    transactionNumber?.run { presenter.updateMemberDepositLogRebateDealTypeCancel(this) }
                }

                override fun onNegative() {
                }
            })
        }
    }

    /**
     * Builds the blocking spinner dialog used by showLoading and dismissLoading; with no context
     * the fragment logs and closes itself, because none of the dialogs could be built.
     */
    private fun initLoadingDialog() {
        context?.let { c ->
            loadingDialog = Dialog(c, R.style.customDialogStyle)
            loadingDialog?.run {
                setContentView(R.layout.dialog_otp_loading)
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                val progress: AppCompatImageView =
                    findViewById(R.id.imgLoading)
                Glide.with(c)
                    .load(R.drawable.new_loading)
                    .into(progress)
            }
        } ?: kotlin.run {
            Constant.LOGGER.debug("getContext null : initLoadingDialog")
            dismiss()
        }
    }

    /**
     * Splits responses into the one-time setup path and the per-poll rendering path. On the first
     * call the server is asked whether details were already uploaded; its callback stores
     * detailExist and the CNT count (left unchanged if the response is null), then starts the
     * timers and polling.
     */
    fun getOrder(data: GetMemberDepositLogRebateByTransactionNumberResp) {
        if (isFirstTime) {
            payNumber = data.payNumber
            paywayID = "RD"
            presenter.checkDepositRecordDetailExist(
                CheckDepositRecordDetailExistReq(
                    payNumber,
                    paywayID
                )
            ) {
                it?.let { resp ->
                    isDetailExist = resp.detailExist
                    detailUploadCount = resp.CNT
                }
                createOrderSuccess(data)
                isFirstTime = false
            }
        } else {
            doPollingProcess(data)
        }
    }

    /**
     * Resumes polling, leaving the current screen unchanged until the next response arrives.
     */
    fun donePayment() {
        startPolling()
    }

    /**
     * Shows the same failure layout as a countdown timeout, hiding every action button.
     */
    fun cancelPayment() {
        setTimeOutView()
    }

    /**
     * Order matters: the polling timer must exist before startPolling, and setTimer must build
     * limitTimer before start. A response with remainSeconds <= 0 leaves limitTimer null, so no
     * countdown runs.
     */
    fun createOrderSuccess(data: GetMemberDepositLogRebateByTransactionNumberResp) {
        setPollingTimer()
        setTimer(data)
        limitTimer?.start()
        startPolling()
    }

    /**
     * Redraws the screen from one polled response. It first hides the status icon, big and small
     * tips, upload button and done button, then re-shows only what the current dealType needs.
     * Amounts are truncated with RoundingMode.DOWN, so 100.99 shows as 100.
     */
    fun doPollingProcess(data: GetMemberDepositLogRebateByTransactionNumberResp) {
        Constant.LOGGER.debug("doPollingProcess:{}", data.dealType)
        tvAmount?.run {
            text = String.format(
                getString(R.string.deposit_rebate_deposit_point,
                    data.DepositAmount.setScale(
                        0,
                        RoundingMode.DOWN
                    )
                )
            )
        }
        imgStatus?.run {
            Glide.with(this@RebatePollingDialogFragment)
                .load(R.drawable.svg_ic_icon_time_red).into(
                    this
                )
        }
        tvStatusTip?.run {
            setTextColor(
                ContextCompat.getColor(
                    AppApplication.applicationContext,
                    R.color.color_FF3B30
                )
            )
        }
        imgStatus?.visibility = View.GONE
        tvStatusTip?.visibility = View.GONE

        tvTip?.run { visibility = View.GONE }
        btnUploadInfo?.run { visibility = View.GONE }
        btnDonePay?.run { visibility = View.GONE }
        //判斷是否回補
        if (data.IsRevert) {
            // The IsRevert case does not return: after polling stops and the icon and tip are
            // revealed, the dealType switch below still runs and can overwrite them.
            stopPolling()
            groupMatchTime?.visibility = View.GONE
            tvAmountTitle?.let { title ->
                ConstraintSet().run {
                    clone(clRebateLayout)
                    connect(
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.START,
                        ConstraintSet.PARENT_ID,
                        ConstraintSet.END
                    )
                    setHorizontalBias(title.id, 0.5f)
                    applyTo(clRebateLayout)
                }
            }
            imgStatus?.visibility = View.VISIBLE
            tvTip?.visibility = View.VISIBLE

        }
        // Deal types not listed here only get the reset above, and polling continues for them.
        when (data.dealType) {
            // dealType 6 marks step 0 while time remains; otherwise it shows the error1 failure
            // text without stopping polling.
            6 -> {
                if (data.remainSeconds > 0 && !timeout) {
                    selectStatus(0)
                    imgStatus?.visibility = View.VISIBLE
                    tvMatchTimeTitle?.run {
                        text = AppApplication.applicationContext.getText(R.string.deposit_rebate_time_match)
                    }
                    tvTip?.run { text = AppApplication.applicationContext.getText(R.string.deposit_rebate_match_order) }
                    tvTip?.visibility = View.VISIBLE
                } else {
                    showDepositFailView(R.string.deposit_rebate_error1)

                }
            }
            7 -> {
                //待审核的Point有匹配上 就开始倒数取消按钮并显示待处理订单
                if (data.remainSeconds > 0 && !timeout) {
                    //檢查剩餘次數

                    presenter.getMemberDepositDeleteTimesInfo(object :
                        Function2<Boolean, Int, Unit> {
                        // Runs when the presenter reports the delete allowance. The cancel button
                        // and its spacer appear only if cancelling is allowed and leftTimes > 0
                        // (e.g. 2 shows the count in the label); the done button follows
                        // isDetailExist.
                        override fun invoke(canDeleted: Boolean, leftTimes: Int) {
                            //可取消的条件以及剩余取消次数
                            if (canDeleted && leftTimes > 0) {
                                btnCancelPay?.run {
                                    text = String.format(
                                        getString(R.string.deposit_rebate_order_cancel_times,
                                            leftTimes)
                                    )
                                    visibility = View.VISIBLE
                                }
                                vCancelPayMargin?.visibility = View.VISIBLE
                            } else {
                                btnCancelPay?.visibility = View.GONE
                                vCancelPayMargin?.visibility = View.GONE
                            }
                            btnUploadInfo?.visibility = View.VISIBLE
                            btnDonePay?.isEnabled = isDetailExist
                            if (isDetailExist)
                                btnDonePay?.setBackgroundResource(R.drawable.btn_color_45b5d9_background)
                        }
                    })
                    // The countdown is rebuilt from this response's remainSeconds on every poll,
                    // so the displayed time follows the server instead of drifting.
                    limitTimer?.cancel()
                    limitTimer = null
                    setTimer(data)
                    limitTimer?.start()
                    selectStatus(1)
                    type7?.visibility = View.VISIBLE
                    btnUploadInfo?.visibility = View.VISIBLE
                    btnDonePay?.visibility = View.VISIBLE

                    //顯示待審核描述文字
                    tvMatchTimeTitle?.run {
                        text = AppApplication.applicationContext.getText(R.string.deposit_rebate_time_valid)
                    }
                    //判斷是否顯示
                    if (KuCache.getInstance().rebateDepositSetting.levelTypeEnableBonus) {
                        // Shown only when the cached rebate setting enables the bonus; the expiry
                        // value is filled into an HTML string and rendered with Html.fromHtml.
                        tvBonusRule?.run {
                            text = Html.fromHtml(
                                String.format(
                                    AppApplication.applicationContext.getString(
                                        R.string.deposit_rebate_bonus_info,
                                        KuCache.getInstance().rebateDepositSetting.bonusExpireTime
                                    )
                                )
                            )
                            visibility = View.VISIBLE
                        }
                    } else {
                        tvBonusRule?.visibility = View.GONE
                    }

                    tvPayAccount?.text = data.payeeAccountName
                    tvPayNumber?.text = data.payeeAccountNo
                    tvPayBank?.text =
                        KuCache.getInstance().getBankCodeName(data.payeeBankCodeID)
                    // The point label uses the same truncated amount as the header, so copying it
                    // with btnPoint gives a whole number.
                    tvPoint?.text =
                        data.DepositAmount.setScale(0, RoundingMode.DOWN).toString()

                } else {
                    showDepositFailView(R.string.deposit_rebate_error1)
                    type7?.visibility = View.GONE
                    tvBonusRule?.visibility = View.GONE
                    btnCancelPay?.visibility = View.GONE
                    btnUploadInfo?.visibility = View.GONE
                    btnDonePay?.visibility = View.GONE
                    vCancelPayMargin?.visibility = View.GONE
                }
            }
            // dealType 8 hides all payment actions and restarts the countdown for step 2; on
            // timeout it shows the same failure layout as the other stages.
            8 -> {
                if (data.remainSeconds > 0 && !timeout) {
                    type7?.visibility = View.GONE
                    tvBonusRule?.visibility = View.GONE
                    btnCancelPay?.visibility = View.GONE
                    btnUploadInfo?.visibility = View.GONE
                    btnDonePay?.visibility = View.GONE
                    vCancelPayMargin?.visibility = View.GONE
                    limitTimer?.cancel()
                    limitTimer = null
                    setTimer(data)
                    limitTimer?.start()

                    selectStatus(2)
                    tvMatchTimeTitle?.run {
                        text = AppApplication.applicationContext.getText(R.string.deposit_rebate_time_confirm)
                    }
                    imgStatus?.visibility = View.VISIBLE
                    tvTip?.run { text = AppApplication.applicationContext.getText(R.string.deposit_rebate_check_order) }
                    tvTip?.visibility = View.VISIBLE
                } else {
                    showDepositFailView(R.string.deposit_rebate_error1)
                    type7?.visibility = View.GONE
                    tvBonusRule?.visibility = View.GONE
                    btnCancelPay?.visibility = View.GONE
                    btnUploadInfo?.visibility = View.GONE
                    btnDonePay?.visibility = View.GONE
                    vCancelPayMargin?.visibility = View.GONE
                }
            }

            //入帐成功
            3 -> {
                // A credited order is final: polling stops, step 3 is marked (which also cancels
                // the countdown) and a green success message replaces the timer.
                stopPolling()
                selectStatus(3)
                imgStatus?.run {
                    Glide.with(this@RebatePollingDialogFragment)
                        .load(R.drawable.svg_ic_icon_withdraw_check).into(
                            this
                        )
                }
                groupMatchTime?.visibility = View.GONE
                tvAmountTitle?.let { title ->
                    ConstraintSet().run {
                        clone(clRebateLayout)
                        connect(
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.START,
                            ConstraintSet.PARENT_ID,
                            ConstraintSet.END
                        )
                        setHorizontalBias(title.id, 0.5f)
                        applyTo(clRebateLayout)
                    }
                }
                imgStatus?.visibility = View.VISIBLE
                tvStatusTip?.run {
                    text = AppApplication.applicationContext.getText(R.string.deposit_rebate_success)
                    setTextColor(
                        ContextCompat.getColor(
                            AppApplication.applicationContext,
                            R.color.color_61ad26
                        )
                    )
                }
                tvStatusTip?.visibility = View.VISIBLE
                tvTip?.visibility = View.GONE
            }
            //返水失败
            2, 4, 9 ->
                when (data.dealType) {
                    // All three failure types stop polling and end at step 3; only 9 shows the
                    // error2 text instead of error1.
                    2, 4 -> {
                        stopPolling()
                        selectStatus(3)
                        showDepositFailView(R.string.deposit_rebate_error1)
                    }
                    9 -> {
                        stopPolling()
                        selectStatus(3)
                        showDepositFailView(R.string.deposit_rebate_error2)
                    }
                }
        }
    }

    /**
     * Clears steps 0 to 2 and selects one; step 3 is never cleared here, and selecting it also
     * cancels and drops limitTimer so no late onFinish overwrites the final screen.
     */
    private fun selectStatus(step: Int) {
        imgStates0?.isSelected = false
        imgStates1?.isSelected = false
        imgStates2?.isSelected = false
        when (step) {
            0 -> {
                imgStates0?.isSelected = true
            }
            1 -> {
                imgStates1?.isSelected = true
            }
            2 -> {
                imgStates2?.isSelected = true
            }

            3 -> {
                imgStates3?.isSelected = true
                limitTimer?.cancel()
                limitTimer = null
            }
        }
    }

    /**
     * Shared failure layout: it loads the wrong-mark icon, sets the fail title and the given
     * reason, and hides the match-time group. It leaves the timers and the payment buttons alone,
     * so callers hide those themselves.
     */
    private fun showDepositFailView(errorMsg: Int) {
        imgStatus?.run {
            Glide.with(this@RebatePollingDialogFragment)
                .load(R.drawable.svg_ic_icon_withdraw_wrong).into(
                    this
                )
        }
        tvStatusTip?.run {
            text = AppApplication.applicationContext.getText(R.string.deposit_rebate_fail)
        }
        tvTip?.run {
            text = getString(errorMsg)
        }
        groupMatchTime?.visibility = View.GONE
        // Re-applies a cloned ConstraintSet with a 0.5 horizontal bias on the amount title once
        // the timer group is gone.
        tvAmountTitle?.let { title ->
            ConstraintSet().run {
                clone(clRebateLayout)
                connect(
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.START,
                    ConstraintSet.PARENT_ID,
                    ConstraintSet.END
                )
                setHorizontalBias(title.id, 0.5f)
                applyTo(clRebateLayout)
            }
        }

        imgStatus?.visibility = View.VISIBLE
        tvStatusTip?.visibility = View.VISIBLE
        tvTip?.visibility = View.VISIBLE
    }

    /**
     * Does nothing if initLoadingDialog had no context.
     */
    private fun showLoading() {
        loadingDialog?.run { show() }
    }

    /**
     * Also called from stopPolling, so the spinner never outlives polling.
     */
    fun dismissLoading() {
        loadingDialog?.run { dismiss() }
    }

    /**
     * Does nothing until setPollingTimer has run; exceptions from the timer are logged and
     * swallowed so a polling problem cannot crash the dialog.
     */
    fun startPolling() {
        try {
            pollingTimer?.run { startPolling() }
        } catch (ex: java.lang.Exception) {
            Constant.LOGGER.debug("startPolling:{}", ex.message)
        }
    }

    /**
     * Exceptions are logged and swallowed like in startPolling; the loading dialog is always
     * dismissed afterwards.
     */
    fun stopPolling() {
        try {
            pollingTimer?.run { stopPolling() }
        } catch (ex: java.lang.Exception) {
            Constant.LOGGER.debug("stopPolling:{}", ex.message)
        }
        dismissLoading()
    }

    /**
     * Each tick re-requests the order by transaction number, and the interval comes from the
     * cached rebate deposit setting.
     */
    fun setPollingTimer() {
        pollingTimer = DepositPollingTimer {
            transactionNumber?.run { presenter.getMemberDepositLogRebateByTransactionNumber(this) }
        }
        pollingTimer?.setPollingTime(KuCache.getInstance().rebateDepositSetting.pollingTime)
    }

    /**
     * With remainSeconds <= 0 no timer is built, and limitTimer keeps whatever value it had;
     * callers that restart it set it to null first. For 90 seconds the timer runs for 90 * 1000 +
     * 250 = 90250 ms and ticks each second.
     */
    fun setTimer(data: GetMemberDepositLogRebateByTransactionNumberResp) {
        limitedTime = data.remainSeconds
        if (limitedTime > 0) {
            limitTimer = object :
                CountDownTimer(limitedTime * 1000 + 250L, DateUtils.SECOND_IN_MILLIS) {
                var time: Int = limitedTime

                // Counts down with its own counter rather than millisUntilFinished; with time = 90
                // the string gets 90 / 60 = 1 and 90 % 60 = 30, and the next tick shows 89.
                override fun onTick(millisUntilFinished: Long) {
                    timeout = false
                    val s = String.format(
                        AppApplication.applicationContext.getString(R.string.deposit_otp_sec),
                        time / 60, time % 60
                    )
                    tvMatchTime?.run { text = s }
                    time--
                }

                // Marks the order as timed out so later polled responses also show failure, even
                // if the server still reports remaining seconds.
                override fun onFinish() {
                    Constant.LOGGER.debug("limitTimer timeout : onFinish")
                    // Skips the view update when the fragment is detached, since the views may
                    // already be gone.
                    context
                        ?: run { Constant.LOGGER.debug("getContext null : onFinish");return }
                    setTimeOutView()
                    timeout = true
                }
            }
        }
    }

    /**
     * Failure layout plus hiding every payment-stage action, matching the else branches of
     * dealType 7 and 8.
     */
    fun setTimeOutView() {
        showDepositFailView(R.string.deposit_rebate_error1)
        type7?.visibility = View.GONE
        tvBonusRule?.visibility = View.GONE
        btnCancelPay?.visibility = View.GONE
        btnUploadInfo?.visibility = View.GONE
        btnDonePay?.visibility = View.GONE
        vCancelPayMargin?.visibility = View.GONE
    }


    /**
     * Stops both timers so neither calls back into destroyed views, and removes the task queued in
     * onActivityCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        limitTimer?.cancel()
        pollingTimer?.stopPolling()
        KuAppStateUtilKt.getInstance().removeQueue(javaClass)
    }

    /**
     * The listener is told about the dismissal unless the host is a MainActivityKt that is
     * finishing or destroyed; any other host activity always notifies it.
     */
    override fun onDismiss(dialog: DialogInterface) {
        val currentActivity = activity
        var isClosing = false
        if (currentActivity is MainActivityKt) {
            isClosing = currentActivity.isFinishing || currentActivity.isDestroyed
            Constant.LOGGER.warn(
                "activity isFinishing: {}, isDestroyed: {}",
                currentActivity.isFinishing,
                currentActivity.isDestroyed
            )
        }
        if (!isClosing) {
            listener?.onDismissEvent()
        }
        super.onDismiss(dialog)
    }

    /**
     * Lets the caller react when this dialog closes by the user's action rather than with its
     * activity.
     */
    interface OnDismissListener {
        fun onDismissEvent()
    }

    /**
     * Set via setDismissEvent and may be null, in which case dismissal notifies no one.
     */
    private var listener: OnDismissListener? = null
    fun setDismissEvent(listener: OnDismissListener?) {
        this.listener = listener
    }

    /**
     *
     *上傳功能
     *
     */

    private fun initUploadDialog(imageDataResp: GetImageDataResp?,limitCount:Int): UploadDetailsDialog? {
        // Returns null without a context, so callers must treat the upload dialog as optional. The
        // listener connects the dialog's camera, album and upload actions to this fragment.
        val c = context ?: return null
        return UploadDetailsDialog(
            c,
            imageDataResp,
            limitCount,
            mTransContent,
            object : UploadDetailsDialog.OnDialogListener {
                // The camera is used only when external storage is mounted; the permission result
                // is delivered to the generated closure, which holds this fragment.
                override fun openCamera() {
                    if (Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()) {
                        mPermission =
                            Permission.Builder().with(this@RebatePollingDialogFragment, c)
                                .permissions(arrayOf(Manifest.permission.CAMERA))
                                .messages(arrayOf(R.string.ku_pms_camera_exp)).build()
                        mPermission?.execute(RebatePollingDialogFragmentInitUploadDialogOpenCameraClosure1x1x1(this@RebatePollingDialogFragment))
                    } else {
                        KuDialogHelper.showAndBlock(DialogMessage(c.getString(R.string.trade_check_storage_error)))
                    }
                }

                override fun openAlbum() {
                    // The picker opens only when ClickUtil.isFastRequest(1000) returns true; its
                    // result comes back through onActivityResult with request code 107.
                    val isFastRequest = ClickUtil.isFastRequest(1000)
                    if (isFastRequest) {
                        val intent = Intent(Intent.ACTION_GET_CONTENT)
                        intent.setType("image/*")
                        startActivityForResult(intent, 107)
                    }
                }

                override fun goTransRecordExampleUrl() {
                }

                // Works on the UI thread because it touches dialogs. An empty image or a lost
                // connection shows the fail message and closes the upload dialog; otherwise one
                // file named by fileName is sent with payNumber and paywayID.
                override fun uploadDetails(image: String?) {
                    activity?.runOnUiThread {
                        if (image == null || image.isEmpty()) {
                            KuDialogHelper.showAndBlock(DialogMessage(R.string.dialog_upload_fail))
                            uploadDetailsDialog?.dismiss()
                            return@runOnUiThread
                        }
                        if (!Config.isConnected()) {
                            KuDialogHelper.showAndBlock(DialogMessage(R.string.dialog_upload_fail))
                            uploadDetailsDialog?.dismiss()
                            return@runOnUiThread
                        } else {
                            // The request runs inside KuNetworkUtil.run, and the presenter later
                            // reports through uploadDetailsSuccess, setUpLoadDialogProgressStatus
                            // or showErrorMsg.
                            KuNetworkUtil.getInstance().run(context) {
                                val mListFile = ArrayList<UploadFilesReq.FileModel>()
                                mListFile.add(UploadFilesReq.FileModel(fileName, image))

                                presenter.uploadDetails(
                                    UploadFilesReq(
                                        mListFile,
                                        transType,
                                        payNumber,
                                        paywayID
                                    )
                                )


                            }
                        }
                    }
                }
            })
    }

    /**
     * Starts the camera and asks it to write the photo to a timestamped file in the app's external
     * Camera folder.
     */
    fun openCamera() {
        // 與照相機有關的動作
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        val sdf = SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA)
        val dateTimeName = sdf.format(System.currentTimeMillis())
        val imgName = "$dateTimeName.jpg"
        // Kept so that showUpLoadDialogWithDetailsFromCamera can rebuild the same path after the
        // camera returns.
        fileName = imgName
        val imgFolder = AppApplication.getExternalFilesDirE("Camera")
        val uriFilePath = "$imgFolder/$imgName"
        // If no app can handle the capture intent nothing starts, but fileName has already been
        // replaced.
        if (intent.resolveActivity(AppApplication.applicationContext.packageManager) != null) {
            var imageUri: Uri? = null
            // Before API 24 a plain path Uri is passed; from API 24 on, a FileProvider content Uri
            // is required to share a file with another app.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
                imageUri = Uri.parse(uriFilePath)
            } else {
                imageUri = FileProvider.getUriForFile(
                    AppApplication.applicationContext,
                    "com.obestseed.ku.id.fileprovider",
                    File(uriFilePath)
                )
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            startActivityForResult(
                intent,
                106
            )
        }
    }

    /**
     * Sets the progress to 100 before closing the upload dialog, then clears the shared loading
     * dialog.
     */
    fun uploadDetailsSuccess() {
        uploadDetailsDialog?.run {
            setUploadStatus(100)
        }
        uploadDetailsDialog?.dismiss()
        KuDialogHelper.dismissLoadingDialog()
        // Inside the message callback the done button is enabled and isDetailExist set, so a later
        // tap on the upload button fetches existing images instead of opening an empty dialog.
        KuDialogHelper.showAndBlock(DialogMessage(view, R.string.dialog_upload_success), { it ->
            btnDonePay?.run {
                setBackgroundResource(R.drawable.btn_color_45b5d9_background)
            }
            btnDonePay?.isEnabled = true
            isDetailExist = true
            SimpleMessageDialog(it).apply {
                setAutoFrameVisible(R.string.dialog_upload_success)
                setAutoDismissTime(2000)
                setCancelable(true)
                setCanceledOnTouchOutside(true)
            }

        }, 0.46f)
    }

    /**
     * Closing the error message also closes the upload dialog, so the user starts a new upload
     * from scratch.
     */
    fun showErrorMsg() {
        KuDialogHelper.showAndBlock(DialogMessage(R.string.dialog_upload_fail), {
            SimpleMessageDialog(it).apply {
                setCanceledOnTouchOutside(false)
                setListener {
                    uploadDetailsDialog?.run { dismiss() }
                    dismiss()
                }
            }
        })
    }

    /**
     * Progress updates are dropped once the upload dialog is closed.
     */
    fun setUpLoadDialogProgressStatus(progress: Int) {
        uploadDetailsDialog?.run {
            if (isShowing) {
                setUploadStatus(progress)
            }
        }

    }

    /**
     * Request code 106 is the camera capture and 107 the album pick; any other code, and 106 or
     * 107 with a non-OK result, goes to the permission helper.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when {
            requestCode == 106 && resultCode == Activity.RESULT_OK -> {
                /*取得圖檔的路徑位置*/
                showUpLoadDialogWithDetailsFromCamera()
            }
            requestCode == 107 && resultCode == Activity.RESULT_OK -> {
                if (data != null) {
                    try {
                        val chosePhoto: Uri?
                        val uri: Uri = Uri.parse(Fortify.validMsg(data.dataString ?: ""))
                        // Uri.parse does not return null, so in practice this always takes the
                        // first branch.
                        when {
                            uri != null -> {
                                chosePhoto = uri
                            }
                            else -> {
                                return
                            }
                        }
                        // The file's name and data come from FileChooser; its extension decides
                        // whether the file is accepted.
                        val fileData =
                            FileChooser.getFileData(chosePhoto, AppApplication.applicationContext)
                        // Takes the text after the last dot: "a.png" gives "png", while a name
                        // with no dot gives lastIndexOf -1 + 1 = 0 and so the whole name.
                        var ext = fileData?.fileName?.substring(
                            fileData.fileName.lastIndexOf(".")
                                .plus(1)
                        )
                        // Stored even when the extension is rejected below, so it replaces the
                        // previous name for the next upload.
                        fileName = "${fileData?.fileName}"
                        // Accepts only lower-case jpg, png or jpeg; "a.PNG" fails the comparison
                        // and shows the limit message.
                        if (!(ext != "jpg" && ext != "png" && ext != "jpeg")) {
                            showUpLoadDialogWithDetailsFromAlbum(fileData)
                        } else {
                            KuDialogHelper.showAndBlock(DialogMessage(R.string.dialog_upload_limit))
                        }
                    } catch (e: Exception) {
                        Constant.LOGGER.debug("chosePhoto is null : $e")
                        return
                    }
                }
            }
            else -> {
                // Forwards results the branches above did not handle.
                mPermission?.handlerResult(requestCode, resultCode, data)
            }
        }

    }

    /**
     *上傳相機的圖
     *
     */
    private fun showUpLoadDialogWithDetailsFromCamera() {
        // Rebuilds the path from the fileName stored by openCamera, using the same Uri rule as
        // there.
        val imgFolder = AppApplication.getExternalFilesDirE("Camera")
        val uriFilePath = "$imgFolder/$fileName"
        val uriPath: Uri?
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            uriPath = Uri.parse(uriFilePath)
        } else {
            uriPath =
                FileProvider.getUriForFile(
                    AppApplication.applicationContext,
                    "com.obestseed.ku.id.fileprovider",
                    File(uriFilePath)
                )
        }
        // The photo is attached only if the upload dialog is still showing; otherwise the capture
        // is dropped.
        if (uriPath != null) {
            uploadDetailsDialog?.run {
                if (!isShowing) {
                    return@run
                }
                val fileData = FileChooser.getFileData(uriPath, AppApplication.applicationContext)
                fileData?.run { setDetail(this) }
            }

        }
    }

    /**
     *上傳相簿的圖
     *
     */
    private fun showUpLoadDialogWithDetailsFromAlbum(fileData: FileData?) {
        // Like the camera flow, it does nothing if the upload dialog was closed or the file could
        // not be read.
        uploadDetailsDialog?.run {
            if (!isShowing) {
                return@run
            }
            setDetail(fileData ?: return@run)
        }
    }

    /**
     * Runtime permission answers are passed to the last built Permission, which drives the camera
     * flow.
     */
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mPermission?.handlerResult(requestCode, permissions, grantResults)
    }

    /**
     * Dismisses the loading dialog shown when the upload button was tapped, then opens a dialog
     * filled with the existing images and the remaining upload limit. If an upload dialog is
     * already showing it returns early, so two are never stacked.
     */
    fun showDialogWithDetails(getImageDataResp: GetImageDataResp?,limitCount:Int) {
        KuDialogHelper.dismissLoadingDialog()
        uploadDetailsDialog?.run {
            if (isShowing) {
                return
            }
        }
        uploadDetailsDialog = initUploadDialog(getImageDataResp,limitCount)
        uploadDetailsDialog?.showDialog()
        return
    }

    /**
     *
     *     點來點去的功能
     *
     */

    fun View.setCustomClick(netWorkMod: ClickUtil.NetWorkMode? = null) {
        // Extension used on the four copy buttons: each one copies the matching label's current
        // text to the clipboard, matched by view id.
        ClickUtil.KClickType(object : ClickUtil.OnKCustomClickListener {

            // Tapping btnPoint copies the truncated point value shown in tvPoint.
            override fun mainEvent(v: View) {
                when (v.id) {
                    R.id.btnPayAccount -> {
                        copyTextToClipboard(tvPayAccount?.text.toString(), view)
                    }
                    R.id.btnPayNumber -> {
                        copyTextToClipboard(tvPayNumber?.text.toString(), view)
                    }
                    R.id.btnPayBank -> {
                        copyTextToClipboard(tvPayBank?.text.toString(), view)
                    }
                    R.id.btnPoint -> {
                        copyTextToClipboard(tvPoint?.text.toString(), view)
                    }
                }
            }

        }).run {
            // The network check is applied only when a mode is passed; the copy buttons pass none.
            netWorkMod?.run { setNetWorkCheck(netWorkMod) }
            this@setCustomClick.setCustomClickListener(this)
        }
    }

}
