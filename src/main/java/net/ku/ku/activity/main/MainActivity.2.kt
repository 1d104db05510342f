package net.ku.ku.activity.main

import android.content.DialogInterface
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.GestureDetector
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import java.lang.ref.SoftReference
import java.text.SimpleDateFormat
import net.ku.ku.AppApplication
import net.ku.ku.LocateProvider
import net.ku.ku.R
import net.ku.ku.activity.announcement.AnnouncementFragmentKt
import net.ku.ku.activity.deposit.fragment.DepositFragment
import net.ku.ku.activity.deposit.fragment.DepositRecordFragment
import net.ku.ku.activity.deposit.fragment.alipay.DepositAlipayTransferAccountFragment
import net.ku.ku.activity.gameList.fragment.GameLobbyFragment
import net.ku.ku.activity.login.LoginActivity
import net.ku.ku.activity.main.fragment.IndexFragmentKt
import net.ku.ku.activity.member.MemberFragment
import net.ku.ku.activity.member.memberTransfer.fragment.MemberTransferFragment
import net.ku.ku.activity.member.memberTransfer.fragment.TransferVerifyFragment
import net.ku.ku.activity.platformTransfer.fragment.NewPlatformTransferFragment
import net.ku.ku.activity.registeredAdditionally.fragment.AdditionalPhoneVerificationFragment
import net.ku.ku.activity.registeredAdditionally.fragment.ForceVerifyIDFragment
import net.ku.ku.activity.withdrawals.fragment.BaseWithdrawalsFragmentKt
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.BaseDepositDialogFragment
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.api.request.BulletinReq
import net.ku.ku.data.api.request.GetSliderCaptchaImageReq
import net.ku.ku.data.api.request.MemberSignInReq
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.data.api.response.GetSliderCaptchaImageResp
import net.ku.ku.data.bean.Deposit
import net.ku.ku.data.bean.DepositTypeValue
import net.ku.ku.dialog.NewsDialog
import net.ku.ku.dialog.SecurityLoginDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.dialog.SliderCaptchaVerifyDialog
import net.ku.ku.module.common.fileData.WebFileChooserHelper
import net.ku.ku.util.AppCompatTextViewExtensions.Companion.toHtml
import net.ku.ku.util.AutoLoginUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.ReleaseHelper
import net.ku.ku.util.window.InformationWindow
import net.ku.ku.value.Game
import net.ku.ku.value.Key
import net.ku.ku.value.StatusCode

class MainActivityKt : BaseActivity(), View.OnClickListener, IndexFragmentKt.OnFragmentInteractionListener, DepositFragment.OnFragmentInteractionListener, BaseFragment.OnFragmentInteractionListener, AdditionalPhoneVerificationFragment.OnFragmentInteractionListener, ForceVerifyIDFragment.OnFragmentInteractionListener, NewPlatformTransferFragment.OnFragmentInteractionListener, TransferVerifyFragment.OnFragmentInteractionListener, MemberTransferFragment.OnFragmentInteractionListener, DepositRecordFragment.OnFragmentInteractionListener, DepositAlipayTransferAccountFragment.OnFragmentInteractionListener, BaseWithdrawalsFragmentKt.OnFragmentInteractionListener, LocateProvider.OnMemberFragmentInteractionListener, LocateProvider.OnRegisteredFragmentInteractionListener, KuAppStateUtilKt.AppStateEventListener, GestureDetector.OnGestureListener, SwipeRefreshLayout.OnRefreshListener,
    MemberFragment.OnFragmentInteractionListener {

    private var newsDialog: NewsDialog? = null

    private var sliderCaptchaVerifyDialog: SliderCaptchaVerifyDialog? = null

    private var securityLoginDialog: SecurityLoginDialog? = null

    // webView 檔案選擇
    private var webFileChooserHelper: WebFileChooserHelper? = null

    private var isFreePointTipShowing = false
    private var freePointTipPopupWindow: InformationWindow?=null
    private lateinit var mainActivityPresenter: MainActivityPresenterKt

    companion object {
        var lastWithdrawalNewsID = ""
    }

    private var idyKey: String? = null


    //<editor-fold desc="畫面顯示刷新">

    // 需設定保護:關閉對話框並返回登入頁
    private fun onAutoLoginStateDone(resp: ErrorResp, isForceChallenge: Boolean) {
        // The protect dialog is closed before LoginActivity starts, and this activity finishes so
        // the user cannot come back here with Back.
        setProtectDialog?.dismiss()
        val intent = Intent(AppApplication.applicationContext,
            LoginActivity::class.java).apply {
            putExtra(Key.needSetProtectSEC.toString(), true)
            // The error message from the response is passed on as the cell phone value.
            putExtra(Key.CellPhone.toString(), resp.error.message)
            // idyKey is whatever the last successful captcha check stored; it is null if no check
            // has passed yet.
            putExtra(Key.IdyKey.toString(), idyKey)
        }
        startActivity(intent)
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        finish()
    }

    //</editor-fold>

    //<editor-fold desc="滑動驗證">

    fun showSliderCaptchaDialog(){
        mainActivityPresenter.getSliderCaptchaImage(
            GetSliderCaptchaImageReq(
                MxSharedPreferences.getSpString(
                    applicationContext,
                    Key.GUID.toString())
            )
        )
    }

    private fun showSecurityLoginDialog() {
        mainActivityPresenter.getSecurityCaptchaImage(
            GetSliderCaptchaImageReq(
                MxSharedPreferences.getSpString(
                    applicationContext,
                    Key.GUID.toString())
            ),false
        )
    }


    //取得滑動驗證圖片成功
    fun getSliderCaptchaImage(resp: GetSliderCaptchaImageResp?) {
        KuDialogHelper.dismissLoadingDialog()
        // A null response only closes the loading dialog; the captcha dialog keeps its current
        // image.
        if (resp != null) {
            sliderCaptchaVerifyDialog?.showByRefresh(resp)
        }
    }

    //取得安全驗證圖片成功
    fun getSecurityCaptchaImage(resp: GetSliderCaptchaImageResp?,isLoginError:Boolean) {
        KuDialogHelper.dismissLoadingDialog()
        if (resp != null) {
            securityLoginDialog?.showByRefresh(resp,isLoginError)
        }
    }


    //滑動驗證成功 -> 自動登入
    fun checkSliderCaptcha(key: String, memberSignInReq: MemberSignInReq) {
        sliderCaptchaVerifyDialog?.verifySuccess()
        // The key is kept in a field as well, so a later need-protect redirect to login can pass
        // it on.
        idyKey = key
        // The sign-in request carries the captcha key, so the captcha has to pass before sign-in
        // is tried.
        memberSignInReq.idyKey = key
        AutoLoginUtil.getInstance().apiMemberSignIn(memberSignInReq, "checkSliderCaptcha")

    }



    //安全驗證成功
    fun checkSliderCaptcha(key: String) {
        securityLoginDialog?.verifySuccess()

        // Unlike the slider path, a passed security check stores the key but does not start a
        // sign-in here.
        idyKey = key
    }

    //滑動驗證錯誤
    fun checkSliderCaptchaFailure() {
        // 刷新圖片
        sliderCaptchaVerifyDialog?.verifyFailure()
        // After a failed check a new image is fetched at once, so the dialog never offers the same
        // puzzle again.
        mainActivityPresenter.getSliderCaptchaImage(
            GetSliderCaptchaImageReq(
                MxSharedPreferences.getSpString(
                    applicationContext,
                    Key.GUID.toString())
            )
        )
    }

    fun checkSecurityCaptchaFailure() {
        // 刷新圖片
        securityLoginDialog?.verifyFailure()
        // false marks this fetch as a plain refresh, not one that follows a login error.
        mainActivityPresenter.getSecurityCaptchaImage(
            GetSliderCaptchaImageReq(
                MxSharedPreferences.getSpString(
                    applicationContext,
                    Key.GUID.toString())
            ),false
        )
    }

    fun securityAutoLoginError(statusCode: StatusCode?, errorMessage: String) {
        //以下狀態碼跳出Error Message
        when (statusCode) {
            // For these codes the message is shown first, and a new image is fetched only after
            // the user closes the message dialog.
            StatusCode.SC4009,StatusCode.SC4019,StatusCode.SC4016,StatusCode.SC5005,StatusCode.SC4011,
            StatusCode.SC4017,StatusCode.SC4010,StatusCode.SC4018 -> {
                KuDialogHelper.showAndBlock(
                    DialogMessage(
                        this@MainActivityKt,
                        errorMessage.toHtml())
                ) { activity ->
                    SimpleMessageDialog(activity).apply {
                        setListener {
                            mainActivityPresenter.getSecurityCaptchaImage(
                                GetSliderCaptchaImageReq(
                                    MxSharedPreferences.getSpString(
                                        applicationContext,
                                        Key.GUID.toString()
                                    )
                                ), true
                            )
                        }

                    }
                }
            }

            // SC4020 fetches a new image at once with no message; any other code, or null, does
            // nothing here.
            StatusCode.SC4020 -> {
                mainActivityPresenter.getSecurityCaptchaImage(
                    GetSliderCaptchaImageReq(
                        MxSharedPreferences.getSpString(
                            applicationContext,
                            Key.GUID.toString())
                    ),true
                )
            }
        }
    }



    //</editor-fold>

    //<editor-fold desc="webView - 開啟圖片">
    fun openCamera() {
        webFileChooserHelper?.openCamera()
    }

    fun openImageChooser() {
        webFileChooserHelper?.openImageChooser(applicationContext.getString(R.string.service_choose_file), "image/*")
    }
    //</editor-fold>


    fun showFreePointTipWindow(targetView: View) {
        freePointTipPopupWindow?.apply {
            // The two numbers after the margin are passed to showTip as they are; if the window
            // was never created, nothing shows but the flag is still set.
            showTip(
                targetView,
                getString(R.string.fast_trans_free_point_info),
                applicationContext.resources.getDimensionPixelSize(R.dimen.ku_fast_tran_free_point_info_icon_margin_end),
                0,
                14
            )
        }
        // The flag is set even when no tip window exists.
        isFreePointTipShowing = true
    }

    fun showDepositNewsDialog(deposit: Deposit) {
        // The pattern has no zone part, so both times are read in the device's default zone; they
        // are only compared with each other.
        val sdf = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss")
        var lastNews: DepositTypeValue? = null
        // Only the first sub deposit type is looked at; an empty subDepositTypeList makes this
        // index throw.
        LocateProvider.depositDelegate.getNewsOrder(deposit.subDepositTypeList[0].depositType).forEach {
            // Entries with an empty maintain time are never picked; if every entry is empty, no
            // dialog is shown.
            if (it.createTimeForMaintain != "") {
                if (lastNews == null) {
                    lastNews = it
                } else {
                    try {
                        // Keeps the newer entry: if the held time is not strictly before this one,
                        // this entry is skipped, so on equal times the first one seen stays.
                        if (!sdf.parse(lastNews!!.createTimeForMaintain).before(sdf.parse(it.createTimeForMaintain))) {
                            return@forEach // return@forEach for continue
                        }
                        lastNews = it
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        }
        lastNews?.let {
            showDepositNewsDialog(it)
        }
    }

    // show single deposit maintain news
    fun showDepositNewsDialog(depositTypeValue: DepositTypeValue) {
        // Whether there are several news items decides whether the confirm button leads to the
        // announcement list.
        val isMultiMore = KuCache.getInstance().getDepositNewsIsMulti()
        if (depositTypeValue.createTimeForMaintain != "") {
            newsDialog = NewsDialog(this).apply {
                setTitleAndContent(
                    depositTypeValue.newsTitleForMaintain,
                    depositTypeValue.newsContentForMaintain
                )
                // The news dialog cannot be dismissed with Back or by touching outside; it only
                // closes through its own buttons.
                setCancelable(false)
                setCanceledOnTouchOutside(false)
                val list = arrayListOf<Int>().apply {
                    add(BulletinReq.CATEGORY_WEB_BANK)
                    add(BulletinReq.CATEGORY_CREDIT_CARD)
                }

                if (isMultiMore) {
                    updateConfirmButton(AppApplication.applicationContext.getString(R.string.dialog_news_see_more)) {
                        changeFragment(
                            true, AnnouncementFragmentKt.newBulletinInstance(list),
                            "KU_INDEX_ANNOUNCEMENT"
                        )
                        // The dialog is closed after the fragment change, through the field, which
                        // still points at this dialog.
                        newsDialog?.dismiss()
                    }
                }
            }
            newsDialog?.show()
        }
    }

    fun goToLobbyGame(game: Game, isTokenOK: Boolean ) {
        changeFragment(
            true, GameLobbyFragment.getInstance(game, isTokenOK),
            "KU_INDEX_OTHER"
        )
        // The small loading dialog is closed only after the lobby fragment change has been asked
        // for.
        dismissSmallLoadingDialog()
    }

    private var setProtectDialog: SimpleMessageDialog? = null

    /**
     * Returning false means key events are not consumed here, so the dialog handles them as usual.
     */
    private fun onSliderCaptchaKey(di: DialogInterface, i: Int, event: KeyEvent): Boolean = false

    fun memberIsAlive() {

    }

    //gestureListener
    override fun onShowPress(e: MotionEvent) {

    }

    override fun onSingleTapUp(e: MotionEvent): Boolean {
        return false
    }

    override fun onDown(e: MotionEvent): Boolean {
        return false
    }

    override fun onScroll(e1: MotionEvent, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent) {
    }



    class IncomingHandler(activity: MainActivityKt) : Handler() {
        private val weakReference: SoftReference<MainActivityKt>

        init {
            // The handler holds the activity only through a soft reference, so the handler does
            // not keep the activity alive by itself.
            weakReference = SoftReference(activity)
        }

        override fun handleMessage(msg: Message) {
            val activity = weakReference.get()

            when (msg.what) {
                100 -> {
                    // If the activity has already been cleared, the showing-dialog check is
                    // skipped and the message is still parsed.
                    if (activity != null) {
                        val list = activity.fragmentManager.fragments
                        // Only the last fragment in the manager is checked; if it is a deposit
                        // dialog fragment whose dialog is still showing, the message is dropped
                        // and not parsed.
                        if (list.size > 0) {
                            val fragment = list.get(list.size - 1)
                            if (fragment is BaseDepositDialogFragment) {
                                val dialog = fragment.dialog
                                if (dialog != null && dialog.isShowing) {
                                    return
                                }
                            }
                        }
                    }
                    ReleaseHelper().parse(msg)

                }

                311 -> {
                }

                else -> {
                    // Message codes other than 100 and 311 go to the default Handler behaviour;
                    // 311 is taken and does nothing.
                    super.handleMessage(msg)
                }
            }
        }
    }
}
