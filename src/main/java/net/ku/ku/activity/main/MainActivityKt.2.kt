/*
 * Hosts the main screen. onCreate builds the dialogs, puts the first fragment into flMain based on
 * the launch intent extras, registers a Messenger with the KURs service, and queues a member-cache
 * fetch behind the background check. Dialog listeners turn user input into CheckSliderCaptchaReq
 * or MemberSignInReq objects and send them through mainActivityPresenter or AutoLoginUtil. The
 * app-state callbacks post their work to runOnUiThread. success, updateTokenFail and
 * hideAppStateEventLoadingMask also return early when KuAppStateUtilKt reports background time.
 */
package net.ku.ku.activity.main

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.util.Base64
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.View
import android.widget.RelativeLayout
import androidx.core.view.GestureDetectorCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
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
import net.ku.ku.activity.sub.fragment.NewsWebFragmentKt
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.CheckSliderCaptchaReq
import net.ku.ku.data.api.request.GetSliderCaptchaImageReq
import net.ku.ku.data.api.request.MemberSignInReq
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.dialog.NewMemberDialog
import net.ku.ku.dialog.SecurityLoginDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.dialog.SliderCaptchaVerifyDialog
import net.ku.ku.module.common.fileData.WebFileChooserHelper
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.AutoLoginUtil
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.value.Constant
import net.ku.ku.value.Game
import net.ku.ku.value.Key
import net.ku.ku.value.LocationName

class MainActivityKt :
    BaseActivity(),
    View.OnClickListener,
    IndexFragmentKt.OnFragmentInteractionListener,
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
    DepositFragment.OnFragmentInteractionListener,
    MemberFragment.OnFragmentInteractionListener {
    /**
     * Used by dialog listeners, checkNewIntent and work queued in onCreate. Because it is
     * lateinit, reading it before assignment throws UninitializedPropertyAccessException.
     */
    private lateinit var mainActivityPresenter: MainActivityPresenterKt
    private var rlLoading: RelativeLayout? = null
    private lateinit var webFileChooserHelper: WebFileChooserHelper
    /**
     * Passed as-is as the last argument of the MemberSignInReq built in doSecurityLogin, so it may
     * be null there.
     */
    private var idyKey: String? = null

    private var newMemberDialog: NewMemberDialog? = null

    private var setProtectDialog: SimpleMessageDialog? = null
    private var sliderCaptchaVerifyDialog: SliderCaptchaVerifyDialog? = null
    /**
     * Sign-in request that sliderDone sends along with the slider result. When it is null,
     * sliderDone only logs an error and sends no request.
     */
    private var sliderMemberSignInReq: MemberSignInReq? = null

    private var securityLoginDialog: SecurityLoginDialog? = null

    /**
     * Full-screen mask toggled by showAppStateEventLoadingMask, separate from rlLoading, which the
     * small loading dialog methods use.
     */
    private var rlMainLoading: RelativeLayout? = null
    private lateinit var gestureDetectorCompat: GestureDetectorCompat

    private lateinit var tf: Typeface
    private var mKURs: KURs? = null
    /**
     * Wraps IncomingHandler so the KURs service can post messages back to this activity once
     * onCreate registers it.
     */
    private lateinit var mMessenger: Messenger

    /**
     * Order matters here: initSecurityLoginDialog looks up its view with findViewById, so it must
     * run after setContentView. The dialogs must exist before target dispatch, because the
     * KU_NEW_MEMBER_SIGNIN branch calls newMemberDialog.show().
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        tf = Typeface.createFromAsset(assets, "helvetica bold.ttf")
        gestureDetectorCompat = GestureDetectorCompat(this, this)
        setContentView(R.layout.activity_main)
        Constant.LOGGER.debug("onCreate...")

        webFileChooserHelper = WebFileChooserHelper(this)

        initView()
        initWindow()
        initFastTransView()
        initContentDialog()

        initNewMemberDialog()
        initSetProtectDialog()
        initSliderCaptchaDialog()
        initSecurityLoginDialog()

        // The value lives in the companion object and is shared by every instance, so each new
        // activity resets it.
        lastWithdrawalNewsID = ""

        // 使用dynamic fragment
        fragID = R.id.flMain
        // Fragments are dispatched only on a fresh start. On restore the activity only logs, so no
        // second index fragment is stacked on the restored state.
        if (savedInstanceState == null) {
            val bundle = intent.extras
            if (bundle != null) {
                // A missing Target key yields the default "", which matches neither named case and
                // falls through to the else branch.
                val target = bundle.getString(Key.Target.toString(), "")
                if (target == "KU_INDEX_INDEX") {
                    changeFragment(true, IndexFragmentKt.newInstance(false), "KU_INDEX_INDEX")
                } else if (target == "KU_NEW_MEMBER_SIGNIN") {
                    changeFragment(true, IndexFragmentKt.newInstance(false), "KU_INDEX_INDEX")
                    newMemberDialog?.show()
                } else {
                    // The index is only put on the back stack, and the requested screen goes on
                    // top. For example, target KU_INDEX_DEPOSIT shows the deposit screen, and back
                    // returns to the index.
                    fragmentHelper.addToBackStackOnly(R.id.flMain, IndexFragmentKt::class.java, null, "KU_INDEX_INDEX")
                    target?.let { changeFragment(it) }
                }
            } else {
                changeFragment(true, IndexFragmentKt.newInstance(false), "KU_INDEX_INDEX")
            }
            // Runs after the first fragment is in place, so an event page it opens sits above the
            // index.
            checkNewIntent()
        } else {
            Constant.LOGGER.debug("MA onRestore")
        }

        mMessenger = Messenger(IncomingHandler(this))
        mKURs = KURs.getInstance(applicationContext)
        mKURs?.registerClient(mMessenger, LocationName.MainActivity)
        // Sent right after registerClient, so the service already knows this client when message
        // 299 arrives.
        mKURs?.sendToServiceMessage(Message.obtain(null, 299))

        KuAppStateUtilKt.getInstance(this).startBackgroundCheck()
        // The background check is started before the member-cache fetch is queued. The fetch
        // lambda is tagged with this class and "onCreate".
        KuAppStateUtilKt.getInstance(this).addQueue({ mainActivityPresenter.getMemberCache() }, javaClass, "onCreate")
    }

    /**
     * Acts only when the OpenEventUrl extra is non-empty. It may first move a sport platform's
     * points back to the main wallet, then always opens the URL in a news web fragment. For
     * NBBSport, both settings need gameIV. Otherwise the game must be TS_Sport with gameI in both
     * settings. Any other game, or a null game, gives false. For example, TS_Sport with gameI true
     * in both settings triggers transferGamesAllPointToMainForAuto before the page opens.
     */
    private fun checkNewIntent() {
        val openEventUrl = intent.getStringExtra("OpenEventUrl")
        Constant.LOGGER.debug("checkNewIntent OpenEventUrl:{}", openEventUrl)
        if (!openEventUrl.isNullOrEmpty()) {
            Constant.LOGGER.debug("go new intent link:{}", openEventUrl)
            val currentGame = intent?.extras?.getParcelable<Game?>("CurrentGame")
            val platformTransferSetting = KuCache.getInstance().platformTransferSetting
            val platformTransferMainSetting = KuCache.getInstance().platformTransferMainSetting
            // Any throwable while reading the cached settings is logged and counted as "cannot
            // transfer", so the web page still opens.
            val canTransfer = try {
                if (currentGame == Game.NBBSport) {
                    platformTransferSetting.gameIV && platformTransferMainSetting.gameIV
                } else {
                    currentGame == Game.TS_Sport && platformTransferSetting.gameI && platformTransferMainSetting.gameI
                }
            } catch (throwable: Throwable) {
                throwable.printStackTrace()
                Constant.LOGGER.debug("resultGame is null")
                false
            }
            if (canTransfer) {
                currentGame?.also { game ->
                    mainActivityPresenter.transferGamesAllPointToMainForAuto(game.platform.gameType, game.subGameType)
                } ?: Constant.LOGGER.debug("game is null")
            }
            changeFragment(true, NewsWebFragmentKt.getInstance(openEventUrl), "KU_INDEX_GIFT")
        }
    }

    /**
     * goDeposit switches to the deposit screen. showNotice acts only when the index fragment is
     * current and does nothing otherwise.
     */
    private fun initNewMemberDialog() {
        newMemberDialog = NewMemberDialog(this, resources.getStringArray(R.array.newMemberNews), object : NewMemberDialog.OnDialogListener {
            override fun goDeposit() {
                changeFragment("KU_INDEX_DEPOSIT")
            }

            override fun showNotice() {
                if (currentFragment is IndexFragmentKt) {
                    (currentFragment as? IndexFragmentKt)?.showImportantNotice()
                }
            }
        })
    }

    private fun initSetProtectDialog() {
        setProtectDialog = SimpleMessageDialog(
            this,
            getString(R.string.dialog_information),
            getString(R.string.dialog_sysInfo_no_protect_sec_msg),
            false
        )
        // The dialog cannot be dismissed by tapping outside, so the user has to respond to the
        // no-protection message.
        setProtectDialog?.setCanceledOnTouchOutside(false)
    }

    /**
     * onRefresh asks for a new captcha image keyed by the stored GUID. Closing the dialog signs
     * the member out. onSuccess and refreshCaptchaBtn are empty.
     */
    private fun initSliderCaptchaDialog() {
        sliderCaptchaVerifyDialog = SliderCaptchaVerifyDialog(this, object : SliderCaptchaVerifyDialog.OnDialogListener {
            override fun onSuccess() {
            }

            override fun onRefresh() {
                val getSliderCaptchaImageReq = GetSliderCaptchaImageReq(
                    MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString())
                )
                mainActivityPresenter.getSliderCaptchaImage(getSliderCaptchaImageReq)
            }

            override fun closeDialog() {
                memberSignOut()
            }

            override fun refreshCaptchaBtn() {
            }

            // The slider result is checked together with the pending sign-in request, so a passed
            // captcha can go on to sign in with that request.
            override fun sliderDone(sliderX: Int, scalingRatio: Float, movYList: ArrayList<Int>) {
                val req = sliderMemberSignInReq
                if (req != null) {
                    val body = CheckSliderCaptchaReq(
                        MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString()),
                        sliderX,
                        scalingRatio,
                        movYList
                    )
                    mainActivityPresenter.checkSliderCaptcha(body, req)
                } else {
                    Constant.LOGGER.error("sliderDone sliderMemberSignInReq is null")
                }
            }
        })
        sliderCaptchaVerifyDialog?.setTitleText(R.string.register_save_title)
        // Tapping outside or pressing back cannot dismiss the dialog. Leaving it means going
        // through closeDialog, which signs out.
        sliderCaptchaVerifyDialog?.setCancelable(false)
        // Consumes BACK and HOME key-down events only while the dialog is showing. Every other
        // key, or a key arriving while the dialog is hidden, returns false and gets default
        // handling.
        sliderCaptchaVerifyDialog?.setOnKeyListener(DialogInterface.OnKeyListener { _, keyCode, event ->
            //只有滑動框才攔截back鍵
            if (keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_DOWN) {
                if (sliderCaptchaVerifyDialog?.isShowing == true) {
                    return@OnKeyListener true
                }
            } else if (keyCode == KeyEvent.KEYCODE_HOME && event.action == KeyEvent.ACTION_DOWN) {
                if (sliderCaptchaVerifyDialog?.isShowing == true) {
                    return@OnKeyListener true
                }
            }
            return@OnKeyListener false
        })
    }

    /**
     * The security login dialog is a view in activity_main, found by id, so it is null if the
     * layout lacks that id. Every call on it uses ?. and then becomes a no-op.
     */
    private fun initSecurityLoginDialog() {
        securityLoginDialog = findViewById(R.id.securityLoginDialogView)
        securityLoginDialog?.setListener(object : SecurityLoginDialog.OnDialogListener {
            // Unlike the slider dialog, this sends only the captcha result, with no pending
            // sign-in request.
            override fun sliderDone(sliderX: Int, scalingRatio: Float, movYList: ArrayList<Int>) {
                val body = CheckSliderCaptchaReq(
                    MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString()),
                    sliderX,
                    scalingRatio,
                    movYList
                )
                mainActivityPresenter.checkSecurityCaptcha(body)
            }

            override fun doSecurityLogin(account: String, password: String, phoneNumber: String) {
                // The loading dialog is shown before the sign-in request is handed to
                // AutoLoginUtil.
                KuDialogHelper.showLoadingDialog()
                // The password is sent as Base64 of its UTF-8 bytes. NO_WRAP keeps out line
                // breaks, so "abc" becomes "YWJj".
                val encodePassword = Base64.encodeToString(
                    password.toByteArray(charset("UTF-8")),
                    Base64.NO_WRAP
                )
                val body = MemberSignInReq(
                    account,
                    encodePassword,
                    phoneNumber,
                    MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString()),
                    1,
                    idyKey
                )
                AutoLoginUtil.getInstance().apiMemberSignIn(body, "doSecurityLogin")
            }

            override fun goForgetPasswordFragment() {
                // The mask is hidden first. This may restart the check-info timer before the
                // forget-password screen is pushed.
                hideAppStateEventLoadingMask()
                changeFragment(
                    true, LocateProvider.forgetPasswordDelegate.forgetPasswordFragmentNewInstance(0, this@MainActivityKt.javaClass.simpleName), "KU_INDEX_FORGET_PASSWORD"
                )
            }

            override fun onRefresh() {
                // 刷新Easy Captcha
                val getCaptchaImageReq = GetSliderCaptchaImageReq(
                    MxSharedPreferences.getSpString(AppApplication.applicationContext, Key.GUID.toString())
                )
                mainActivityPresenter.getSecurityCaptchaImage(getCaptchaImageReq, false)
            }

            override fun onClose() {
                memberSignOut()
            }
        })
    }

    /**
     * Sets visibility directly with no thread hop, so callers must already be on the UI thread.
     */
    override fun showSmallLoadingDialog() {
        rlLoading?.visibility = View.VISIBLE
    }

    override fun dismissSmallLoadingDialog() {
        rlLoading?.visibility = View.GONE
    }

    /**
     * Posted to the UI thread, and skipped once the activity is finishing or destroyed, so a late
     * callback never touches a dead window.
     */
    override fun showAppStateEventLoadingMask() {
        runOnUiThread {
            if (!isFinishing && !isDestroyed) {
                rlMainLoading?.visibility = View.VISIBLE
            }
        }
    }

    /**
     * Does not change rlMainLoading here. When not in background time, it starts the check-info
     * timer instead.
     */
    override fun hideAppStateEventLoadingMask() {
        runOnUiThread {
            if (!isFinishing && !isDestroyed) {
                if (KuAppStateUtilKt.getInstance(this).onBackgroundTime("MA hideAppStateEventLoadingMask")) {
                    return@runOnUiThread
                }
                startCheckInfoTimer()
            }
        }
    }

    /**
     * On a successful state check, it refreshes the member cache and restarts the timer, unless
     * background time says to stop.
     */
    override fun success() {
        runOnUiThread {
            if (!isFinishing && !isDestroyed) {
                if (KuAppStateUtilKt.getInstance(this).onBackgroundTime("MA success")) {
                    return@runOnUiThread
                }
                mainActivityPresenter.getMemberCache()
                startTimer()
            }
        }
    }

    /**
     * Ignored while a sign-in or demo fragment is current, or during background time, so the user
     * is not bounced off a screen where they are already signing in. Otherwise it resets the app
     * state, returns to a fresh index unless auto-login is running, broadcasts a balance pause and
     * a sign-out, and cancels auto-login.
     */
    override fun updateTokenFail(resp: ErrorResp) {
        runOnUiThread {
            if (!isFinishing && !isDestroyed) {
                if (fragmentHelper.checkCurrentFragmentName(MemberSignInFragment::class.java) ||
                    fragmentHelper.checkCurrentFragmentName(MemberSignInForTokenExpiredFragment::class.java) ||
                    fragmentHelper.checkCurrentFragmentName(DemoFragment::class.java) ||
                    KuAppStateUtilKt.getInstance(this).onBackgroundTime("MA updateTokenFail")
                ) {
                    return@runOnUiThread
                }

                hideAppStateEventLoadingMask()
                KuAppStateUtilKt.getInstance(this).setAppStateInit("MA updateTokenFail")

                if (!AutoLoginUtil.getInstance().checkIsAutoLogging()) {
                    AutoLoginUtil.getInstance().stopCheckAutoLoginTask()
                    // newInstance(true), unlike the false used in onCreate, builds the index that
                    // follows a failed token update.
                    changeFragment(true, IndexFragmentKt.newInstance(true), "KU_INDEX_INDEX")
                }

                sendBroadcast(Intent("KU_SET_BALANCE_PAUSE"))

                sendBroadcast(Intent(Key.ActionMemberSignOut.toString()))
                AutoLoginUtil.getInstance().cancel()

                // The member cache is replaced, and the MainActivity verify key removed, when the
                // stored register time is "" or timeDiff on it exceeds Constant.TIME_10. Otherwise
                // both are kept.
                SingleVerifyIDCall().singleVerifyIDCall("MainActivity")?.let { singleVerifyIDCallData ->
                    if (singleVerifyIDCallData.getRegisterSiteTime() == "" || CheckUtil().timeDiff(singleVerifyIDCallData.getRegisterSiteTime()!!) > Constant.TIME_10) {
                        KuCache.getInstance().replaceMemberCache()
                        SingleVerifyIDCall().removeKey("MainActivity")
                    }
                }
            }
        }
    }

    /**
     * Holds lastWithdrawalNewsID, which is shared across all instances of this activity rather
     * than kept per instance.
     */
    companion object {
        var lastWithdrawalNewsID: String = ""
    }
}
