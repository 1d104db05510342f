package net.ku.ku.activity.main

import android.view.GestureDetector
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Space
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.bumptech.glide.Glide
import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.deposit.fragment.DepositFragment
import net.ku.ku.activity.deposit.fragment.DepositRecordFragment
import net.ku.ku.activity.deposit.fragment.alipay.DepositAlipayTransferAccountFragment
import net.ku.ku.activity.main.fragment.IndexFragmentKt
import net.ku.ku.activity.member.MemberFragment
import net.ku.ku.activity.member.memberTransfer.fragment.MemberTransferFragment
import net.ku.ku.activity.member.memberTransfer.fragment.TransferVerifyFragment
import net.ku.ku.activity.platformTransfer.fragment.NewPlatformTransferFragment
import net.ku.ku.activity.registeredAdditionally.fragment.AdditionalPhoneVerificationFragment
import net.ku.ku.activity.registeredAdditionally.fragment.ForceVerifyIDFragment
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuMainFooter
import net.ku.ku.util.MeasureUtil
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.value.Key

/**
 * Hosts the main screen and receives callbacks from the fragments it shows, so every fragment
 * listener it implements is routed back to this one activity.
 */
class MainActivityKt : BaseActivity(),
        View.OnClickListener,
        IndexFragmentKt.OnFragmentInteractionListener,
        DepositFragment.OnFragmentInteractionListener,
        BaseFragment.OnFragmentInteractionListener,
        AdditionalPhoneVerificationFragment.OnFragmentInteractionListener,
        ForceVerifyIDFragment.OnFragmentInteractionListener,
        NewPlatformTransferFragment.OnFragmentInteractionListener,
        TransferVerifyFragment.OnFragmentInteractionListener,
        MemberTransferFragment.OnFragmentInteractionListener,
        DepositRecordFragment.OnFragmentInteractionListener,
        DepositAlipayTransferAccountFragment.OnFragmentInteractionListener,
        BaseWithdrawalsFragmentKt.OnFragmentInteractionListener,
        LocateProvider.OnMemberFragmentInteractionListener,
        LocateProvider.OnRegisteredFragmentInteractionListener,
        KuAppStateUtilKt.AppStateEventListener,
        GestureDetector.OnGestureListener,
        SwipeRefreshLayout.OnRefreshListener,
        MemberFragment.OnFragmentInteractionListener {

    // view
    private var frameVideo: FrameLayout? = null
    private var llTop: LinearLayout? = null
    private var llFooterHome: LinearLayout? = null
    private var llFooterService: LinearLayout? = null
    private var llFooterGift: LinearLayout? = null
    private var llFooterDW: LinearLayout? = null
    private var llFooterTransfer: LinearLayout? = null
    private var llFooterTrade: LinearLayout? = null
    private var llFooterMember: LinearLayout? = null
    private var llFooterNewDW: ConstraintLayout? = null
    private var rlFooterNewDWShadow: RelativeLayout? = null
    private var tvFooterNewDeposit: AppCompatTextView? = null
    private var tvFooterNewWithdrawal: AppCompatTextView? = null
    private var tvFooterTransfer: AppCompatTextView? = null
    private var tvFooterTrade: AppCompatTextView? = null
    private var imgFooterNewDeposit: AppCompatImageView? = null
    private var imgFooterNewWithdrawal: AppCompatImageView? = null
    private var imgFooterTrade: AppCompatImageView? = null
    private var rlBack: RelativeLayout? = null
    private var rlTitleBar: ConstraintLayout? = null
    private var spaceEnd: Space? = null // 標題列 End 的 view
    private var imgLogoIcon: AppCompatImageView? = null
    private var tvTitleBarName: TextView? = null
    private var llBalance: LinearLayout? = null
    private var tvAccountID: AppCompatTextView? = null
    private var tvAccountBalance: AppCompatTextView? = null
    private var tvAccountBalanceSign: AppCompatTextView? = null
    private var imgBalanceArrow: AppCompatImageView? = null
    private var llSearch: LinearLayout? = null
    private var imgBadge: AppCompatImageView? = null
    private var imgFooterGiftBadge: AppCompatImageView? = null
    private var imgFooterMemberBadge: AppCompatImageView? = null

    private var rlIconMail: RelativeLayout? = null
    private var imgMail: AppCompatImageView? = null

    private var llBottom: RelativeLayout? = null
    private var imgFooterBottomMask: AppCompatImageView? = null
    private var imgActionBarMask: AppCompatImageView? = null

    private var tvFooterDW: AppCompatTextView? = null
    private var imgFooterDW: AppCompatImageView? = null
    private var imgFooterMember: AppCompatImageView? = null
    private var imgFooterService: AppCompatImageView? = null

    // 轉換轉帳 Dialog
    private var rlLoading: RelativeLayout? = null
    private var rlTransferDialog: RelativeLayout? = null
    private var tvDialogAmount: TextView? = null
    private var tvDialogAccountName: TextView? = null
    private var btnDialogSubmit: Button? = null

    // 主 Loading
    private var rlMainLoading: RelativeLayout? = null

    private var mainFooter: KuMainFooter? = null

    private var swipeLayout: MainSwipeRefreshLayout? = null

    /**
     * Looks up the title bar, footer, loading overlays and transfer dialog views and wires their
     * click handlers to this activity. Every lookup is null-tolerant, so a layout without a given
     * id leaves that field null instead of failing here.
     */
    private fun initView() {
        swipeLayout = findViewById(R.ViewIds.swipeLayout)
        swipeLayout?.let {
            it.setOnRefreshListener(this)
        }

        // The footer helper is created before any footer views are found, so it has to exist
        // before bindLlFooterNewDW is called further down.
        mainFooter = KuMainFooter(this)

        // 返回
        rlBack = findViewById<RelativeLayout>(R.ViewIds.rlBack)
        rlBack?.let { it.setOnClickListener(this) }

        imgLogoIcon = findViewById(R.ViewIds.imgLogoIcon)
        rlTitleBar = findViewById(R.ViewIds.rlTitleBar)
        tvTitleBarName = findViewById(R.ViewIds.tvTitleName)

        spaceEnd = findViewById(R.ViewIds.end2)

        tvAccountID = findViewById(R.ViewIds.tvAccountID)
        tvAccountBalance = findViewById(R.ViewIds.tvAccountBalance)
        tvAccountBalanceSign = findViewById(R.ViewIds.tvAccountBalanceSign)
        imgBalanceArrow = findViewById(R.ViewIds.imgBalanceArrow)

        // 郵件
        rlIconMail = findViewById<RelativeLayout>(R.ViewIds.rlIconMail)
        rlIconMail?.let { it.setOnClickListener(this) }
        // The mail icon container width is a fixed integer resource plus 4% of the screen width in
        // dp, then converted to pixels. For example, a value of 40 on a 360dp-wide screen gives 40
        // + 14 = 54dp.
        rlIconMail?.layoutParams?.apply {
            val blankDp = applicationContext.resources
                    .getInteger(R.integer.index_main_action_bar_bell_container_width) + (MeasureUtil.getDisplayWidthDp(this@MainActivityKt) * 0.04).toInt()
            width = AppApplication.convertDpToPixel(this@MainActivityKt, blankDp)
        }
        imgMail = findViewById(R.ViewIds.imgMail)

        // 餘額
        llBalance = findViewById<LinearLayout>(R.ViewIds.llBalance)
        llBalance?.let { it.setOnClickListener(this) }

        // 搜尋
        llSearch = findViewById<LinearLayout>(R.ViewIds.llSearch)
        llSearch?.let { it.setOnClickListener(this) }

        imgBadge = findViewById(R.ViewIds.imgBadge)
        imgFooterGiftBadge = findViewById(R.ViewIds.imgFooterGiftBadge)
        imgFooterMemberBadge = findViewById(R.ViewIds.imgFooterMemberBadge)


        rlFooterNewDWShadow = findViewById(R.ViewIds.rlFooterNewDWShadow)
        llFooterNewDW = findViewById(R.ViewIds.llFooterNewDW)

        frameVideo = findViewById(R.ViewIds.frameVideo)
        llBottom = findViewById(R.ViewIds.llBottom)
        llTop = findViewById(R.ViewIds.llTop)
        imgFooterBottomMask = findViewById(R.ViewIds.imgFooterBottomMask)
        imgActionBarMask = findViewById(R.ViewIds.imgActionBarMask)

        llFooterService = findViewById<LinearLayout>(R.ViewIds.llFooterService)
        llFooterGift = findViewById<LinearLayout>(R.ViewIds.llFooterGift)
        llFooterDW = findViewById<LinearLayout>(R.ViewIds.llFooterDW)
        llFooterHome = findViewById<LinearLayout>(R.ViewIds.llFooterHome)
        // This must run after llFooterNewDW is assigned above, or the footer helper would receive
        // null.
        mainFooter?.let {
            it.bindLlFooterNewDW(llFooterNewDW)
        }
        llFooterTransfer = findViewById<LinearLayout>(R.ViewIds.llFooterTransfer)
        llFooterTrade = findViewById<LinearLayout>(R.ViewIds.llFooterTrade)
        llFooterMember = findViewById<LinearLayout>(R.ViewIds.llFooterMember)
        // The member badge shows while either hint flag is still unset or true, and it hides only
        // once both have been set to false. A fresh install, with neither key stored, therefore
        // shows it.
        imgFooterMemberBadge?.visibility = if (MxSharedPreferences.getSpBoolean(applicationContext, Key.isShowMemberAutoTransferHint.toString(), true)
                || MxSharedPreferences.getSpBoolean(applicationContext, Key.isShowMemberAppShareHint.toString(), true)) View.VISIBLE else View.GONE

        llFooterHome?.setOnClickListener(this)
        rlFooterNewDWShadow?.setOnClickListener(this)
        llFooterGift?.setOnClickListener(this)
        llFooterDW?.setOnClickListener(this)
        // This looks llFooterTransfer up again instead of using the field. The cast assumes the
        // parent is a ConstraintLayout, so moving the view into another parent type throws
        // ClassCastException here.
        findViewById<LinearLayout>(R.ViewIds.llFooterTransfer)?.let {
            (it.layoutParams as ConstraintLayout.LayoutParams).horizontalWeight = 2.3f
        }
        // The deposit tab takes a weight of 3.2 against the transfer tab's 2.3, which makes it the
        // wider of the two in the same chain. It is looked up directly and not kept in a field, so
        // its click is told apart only by view id.
        findViewById<LinearLayout>(R.ViewIds.llFooterNewDeposit)?.let {
            it.setOnClickListener(this)
            (it.layoutParams as ConstraintLayout.LayoutParams).horizontalWeight = 3.2f
        }
        // The withdrawal tab keeps the weight from its layout, and only the click handler is
        // attached here.
        findViewById<LinearLayout>(R.ViewIds.llFooterNewWithdrawal)?.let {
            it.setOnClickListener(this)
        }
        llFooterTransfer?.setOnClickListener(this)
        llFooterMember?.setOnClickListener(this)
        llFooterService?.setOnClickListener(this)
        llFooterTrade?.setOnClickListener(this)

        // The transfer-dialog loading overlay and the main loading overlay share the same animated
        // drawable. Glide loads it because it is animated, and these image views are not
        // null-checked, so both ids must exist in the layout.
        rlLoading = findViewById(R.ViewIds.rlLoading)
        (findViewById<AppCompatImageView>(R.ViewIds.imgLoading)).also {
            Glide.with(this)
                .load(R.drawable.new_loading)
                .into(it)
        }

        // 主 Loading
        rlMainLoading = findViewById(R.ViewIds.rlMainLoading)
        // The main loading overlay listens for clicks so that taps while it is shown reach this
        // activity and do not fall through to the views underneath.
        rlMainLoading?.let { it.setOnClickListener(this) }

        (findViewById<AppCompatImageView>(R.ViewIds.imgMainLoading)).also {
            Glide.with(this)
                .load(R.drawable.new_loading)
                .into(it)
        }

        // Footer labels are set in code from string resources, so the locale in effect when the
        // activity is created decides the text.
        tvFooterDW = findViewById(R.ViewIds.tvFooterDW)
        tvFooterDW?.let {
            it.setText(getString(R.string.main_footer_dw))
        }
        tvFooterNewDeposit = findViewById(R.ViewIds.tvFooterNewDeposit)
        tvFooterNewWithdrawal = findViewById(R.ViewIds.tvFooterNewWithdrawal)
        tvFooterTransfer = findViewById(R.ViewIds.tvFooterTransfer)
        tvFooterNewDeposit?.let {
            it.setText(getString(R.string.main_footer_deposit))
        }
        tvFooterNewWithdrawal?.let {
            it.setText(getString(R.string.main_footer_withdrawal))
        }
        tvFooterTransfer?.let {
            it.setText(getString(R.string.main_footer_transfer))
        }

        tvFooterTrade = findViewById(R.ViewIds.tvFooterTrade)
        tvFooterTrade?.setText(R.string.main_footer_trade)

        imgFooterDW = findViewById(R.ViewIds.imgFooterDW)
        imgFooterDW?.setImageResource(R.drawable.ic_icon_footer_dw)

        // The deposit, withdrawal and trade icons go through Glide, while the combined
        // deposit/withdrawal icon is set directly with setImageResource.
        imgFooterNewDeposit = findViewById(R.ViewIds.imgFooterNewDeposit)
        imgFooterNewDeposit?.let {
            Glide.with(this)
                .load(R.drawable.ic_icon_footer_deposit)
                .into(it)
        }
        imgFooterNewWithdrawal = findViewById(R.ViewIds.imgFooterNewWithdrawal)
        imgFooterNewWithdrawal?.let {
            Glide.with(this)
                .load(R.drawable.ic_icon_footer_withdrawal)
                .into(it)
        }
        imgFooterTrade = findViewById(R.ViewIds.imgFooterTrade)
        imgFooterTrade?.let {
            Glide.with(this)
                .load(R.drawable.ic_icon_footer_traderec_normal)
                .into(it)
        }
        imgFooterMember = findViewById(R.ViewIds.imgFooterMember)
        imgFooterService = findViewById(R.ViewIds.imgFooterService)
        // 轉押金 (轉換 Dialog)
        rlTransferDialog = findViewById(R.ViewIds.rlTransferDialog)
        // The dialog root takes clicks itself, which keeps taps on its background from reaching
        // the screen behind it.
        rlTransferDialog?.let {
            it.setOnClickListener(this)
        }
        tvDialogAmount = findViewById(R.ViewIds.tvDialogAmount)
        tvDialogAccountName = findViewById(R.ViewIds.tvDialogAccountName)
        btnDialogSubmit = findViewById(R.ViewIds.btnDialogSubmit)
    }
}
