/*
 * Hosts the login flow: a fragment container with a title bar, pull-to-refresh, a popup menu, a
 * loading overlay and a full-screen video frame. onCreate reads the launch intent's extras to pick
 * the first fragment, which is the login fragment or a protect-password setup screen stacked on
 * top of it. After login, checkQuickLoginSetting may show a one-time prompt and then goMain opens
 * the main activity, carrying the `target` field as an extra. A service messenger is registered in
 * onCreate and unregistered in onDestroy. Every touch passes through a gesture detector and an
 * optional fragment listener before normal dispatch.
 */
package net.ku.ku.activity.login

import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.GestureDetectorCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide

import java.util.Locale

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.login.fragment.LoginFragmentKt as LoginFragment
import net.ku.ku.activity.main.MainActivityKt as MainActivity
import net.ku.ku.activity.main.MainSwipeRefreshLayout
import net.ku.ku.activity.main.adapter.MainMenuAdapter
import net.ku.ku.activity.main.fragment.IndexFragmentKt as IndexFragment
import net.ku.ku.activity.setProtectPassword.SetProtectPasswordFragment
import net.ku.ku.activity.sub.fragment.AboutUsFragment
import net.ku.ku.activity.sub.fragment.NewHelpCenterFragment
import net.ku.ku.activity.sub.fragment.NewsWebFragmentKt as NewsWebFragment
import net.ku.ku.activity.sub.fragment.ServiceFragment
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.BaseFragment
import net.ku.ku.data.bean.Menu
import net.ku.ku.dialog.CommonCancelAndOkDialog
import net.ku.ku.module.common.appstate.ActivityPresenter
import net.ku.ku.module.common.util.exts.findViewA
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.AutoLoginUtil
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.FragmentOnBack
import net.ku.ku.util.FragmentTouchListener
import net.ku.ku.util.KuAppStateUtilKt as KuAppStateUtil
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.ReleaseHelper
import net.ku.ku.util.patternlock.QuickLoginLockHelper
import net.ku.ku.value.Config
import net.ku.ku.value.Constant
import net.ku.ku.value.Key
import net.ku.ku.value.LocationName

/**
 * The activity is its own refresh, gesture and fragment-interaction listener, so those callbacks
 * below all act on this one instance's views and back stack.
 */
class LoginActivity : BaseActivity(), SwipeRefreshLayout.OnRefreshListener, LoginFragment.OnFragmentInteractionListener, BaseFragment.OnFragmentInteractionListener, GestureDetector.OnGestureListener {
    override fun getActivityPresenterDelegates(): Array<ActivityPresenter<*>> = activityPresenterDelegates

    /**
     * Hides the whole title bar when the main title resource is passed; any other title shows the
     * bar.
     */
    override fun updateActionBar(title: Int) {
        tvTitleName.setText(title)
        if (title == R.string.main_title) {
            rlTitleBar.visibility = View.GONE
        } else {
            rlTitleBar.visibility = View.VISIBLE
        }
    }

    /**
     * This string overload does nothing, so text titles from fragments leave this activity's title
     * bar unchanged.
     */
    override fun updateActionBar(title: String, isNeedToCheckVisibility: Boolean) {
    }

    /**
     * Stays null until onCreate, which is why dispatchTouchEvent calls it with a safe call.
     */
    private var gestureDetectorCompat: GestureDetectorCompat? = null

    /**
     * Built during construction, before onCreate runs, and returned as-is by
     * getActivityPresenterDelegates.
     */
    private val activityPresenterDelegates: Array<ActivityPresenter<*>> = initLifecycleDelegates()

    /**
     * Wraps IncomingHandler so the KURs service can post messages back to this activity once the
     * messenger is registered.
     */
    private val mMessenger = Messenger(IncomingHandler())

    /**
     * Holds a single listener, not a list: registering a new one replaces the old one.
     */
    private var mFragmentTouchListeners: FragmentTouchListener? = null
    private var mKURs: KURs? = null

    /**
     * Created at construction and replaced by initFragment on a fresh start, so the instance shown
     * is the one made in onCreate.
     */
    private var loginFragment: LoginFragment = LoginFragment.newInstance()

    private var quickLoginLockHelper: QuickLoginLockHelper? = null
    /**
     * These view fields are read only after setContentView in onCreate.
     */
    private val swipeLayout: MainSwipeRefreshLayout by findViewA(R.id.swipeLayout)

    private val rlTitleBar: ConstraintLayout by findViewA(R.id.rlTitleBar)

    private val rlBack: RelativeLayout by findViewA(R.id.rlBack)

    private val rlLoading: RelativeLayout by findViewA(R.id.rlLoading)

    private val tvTitleName: TextView by findViewA(R.id.tvTitleName)

    private val imgMainMenu: AppCompatImageView by findViewA(R.id.imgMainMenu)

    private var mainPopupWindow: PopupWindow? = null

    private val frameVideo: FrameLayout by findViewA(R.id.frameVideo)

    /**
     * Defaults to the index key. The quick-login dialog's positive button changes it, and goMain
     * forwards it to the main activity.
     */
    private var target: String = "KU_INDEX_INDEX"

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gestureDetectorCompat = GestureDetectorCompat(this, this)
        setContentView(R.layout.activity_login)


        val intent = intent
        val signInSuccess = intent.getStringExtra("signInSuccess")
        val cellPhone = intent.getStringExtra(Key.CellPhone.toString())
        val idyKey = intent.getStringExtra(Key.IdyKey.toString())
        val needSetProtectSec = intent.getBooleanExtra(Key.needSetProtectSEC.toString(), false)

        // Only the literal string "false" triggers the error dialog. A missing extra or any other
        // value skips it.
        if (signInSuccess != null && signInSuccess == "false") {
            val message = DialogMessage(this, this.getString(R.string.ku_login_quickLogin_pwd_error))
            KuDialogHelper.showAndBlock(message)
        }

        mKURs = KURs.getInstance(applicationContext)
        mKURs?.registerClient(mMessenger, LocationName.LoginActivity)

        quickLoginLockHelper = QuickLoginLockHelper(AppApplication.applicationContext)
        // Sets the login layout's container as the target for fragment transactions done through
        // the base class.
        fragID = R.id.flLogin

        swipeLayout.setOnRefreshListener(this)

        // The menu button starts hidden. If it is shown, the popup's x offset is screen width
        // minus 225 dp. For example, if 225 dp comes to 675 px on a 1080 px screen, the popup
        // starts 405 px from the left edge of the title bar.
        val rlMainMenu = findViewById<RelativeLayout>(R.id.rlMainMenu)
        rlMainMenu.visibility = View.GONE
        rlMainMenu.setOnClickListener {
            mainPopupWindow?.showAsDropDown(rlTitleBar, resources.displayMetrics.widthPixels - AppApplication.convertDpToPixel(this, 225), 0)
            // Turns the menu icon white while the popup is open. The popup's dismiss listener
            // restores the original tint.
            imgMainMenu.supportImageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorWhite))
        }

        // While the protect-password screen is showing, the back button shows that screen's dialog
        // and stays put.
        rlBack.setOnClickListener {
            if (checkIsSetProtectPassword()) return@setOnClickListener
            goHome()
        }

        // Runs only on a fresh start. On recreation the previously saved fragments are kept and
        // none are added again.
        if (savedInstanceState == null) {
            initFragment()
            KuAppStateUtil.getInstance().reset()
            val info = AutoLoginUtil.getInstance().checkDoAutoLogin()
            // All three conditions are needed: a phone number extra, the protect flag set to true,
            // and auto-login info. The login fragment is pushed onto the back stack first so that
            // leaving the setup screen returns to it.
            if (cellPhone != null && needSetProtectSec && info != null) {
                Constant.LOGGER.debug("check userAccount :" + info.acc + ",userCellPhone :" + cellPhone)
                fragmentHelper.addToBackStackOnly(R.id.flLogin, LoginFragment::class.java, null, "KU_INDEX_INDEX")
                val acc = info.acc
                val pwd = info.pwd
                // A missing identity key is passed as an empty string.
                changeFragment(true, SetProtectPasswordFragment.newInstance(acc, pwd, cellPhone, idyKey ?: "", false), "KU_INDEX_SET_PROTECT_PASSWORD")
            } else {
                changeFragment(true, loginFragment, "KU_INDEX_INDEX")
            }
        }
        val imgLoading = findViewById<AppCompatImageView>(R.id.imgLoading)
        Glide.with(this).load(R.drawable.new_loading).into(imgLoading)
        // Runs after setContentView because the popup's dismiss listener and click handler touch
        // the menu icon and title bar views.
        initMainPopupWindow()

    }

    /**
     * Returns true after showing the fragment's dialog. Callers then return early and skip their
     * own back navigation.
     */
    private fun checkIsSetProtectPassword(): Boolean {
        if (currentFragment is SetProtectPasswordFragment) {
            (currentFragment as? SetProtectPasswordFragment)?.showProtectSecDialogMessageDialog()
            return true
        }
        return false
    }

    private fun initFragment() {
        loginFragment = LoginFragment.newInstance()
    }

    /**
     * The list order sets the popup's row order and its height. Each key here must match a branch
     * in changeFragment(String), or clicking that row does nothing.
     */
    override fun mainMenus(): List<Menu> {
        val menus = ArrayList<Menu>()
        menus.add(Menu("KU_INDEX_GIFT", R.drawable.svg_ic_icon_menu_news, getString(R.string.main_news)))
        menus.add(Menu("KU_INDEX_ABOUT", R.drawable.svg_ic_icon_menu_about, getString(R.string.main_about)))
        menus.add(Menu("KU_INDEX_HELP", R.drawable.svg_ic_icon_menu_help, getString(R.string.main_help)))
        menus.add(Menu("KU_INDEX_SERVICE", R.drawable.svg_ic_icon_menu_service, getString(R.string.main_footer_service)))
        return menus
    }

    private fun initMainPopupWindow() {
        val menus = mainMenus()

        val popContentView = View.inflate(this, R.layout.window_main_menu, null)
        mainPopupWindow = PopupWindow(this)
        mainPopupWindow!!.contentView = popContentView
        mainPopupWindow!!.width = AppApplication.convertDpToPixel(this, 218)
        // Gives 50 dp per row plus 15 dp. With the four menus that is 4 * 50 + 15 = 215 dp.
        val windowHeight = AppApplication.convertDpToPixel(this, Math.round(menus.size.toFloat()) * 50 + 15)
        mainPopupWindow!!.height = windowHeight
        // Focusable, outside-touchable and a transparent background together let a tap outside the
        // popup dismiss it.
        mainPopupWindow!!.isFocusable = true
        mainPopupWindow!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        mainPopupWindow!!.isOutsideTouchable = true
        mainPopupWindow!!.setOnDismissListener { imgMainMenu.supportImageTintList = ColorStateList.valueOf(ContextCompat.getColor(this, R.color.color_9cb4ca)) }

        val rvMainMenu = popContentView.findViewById<RecyclerView>(R.id.rvMainMenu)
        rvMainMenu.setHasFixedSize(true)
        rvMainMenu.layoutManager = LinearLayoutManager(this)
        // A click switches fragments by the menu key and then closes the popup.
        rvMainMenu.adapter = MainMenuAdapter(menus, object : MainMenuAdapter.OnItemClickListener {
            override fun onItemClick(item: Menu) {
                changeFragment(item.noStr)

                mainPopupWindow?.dismiss()
            }
        })
    }

    /**
     * Preferences are stored per account, named by the lowercased account id. The first-alert flag
     * is written before the dialog appears, so the prompt shows at most once per account. The
     * prompt is skipped when quick login is already set up. Both dialog buttons lead to goMain,
     * and only the positive one changes the target first.
     */
    fun checkQuickLoginSetting(accId: String) {
        val wrapper = MxSharedPreferences.wrapper(this, accId.lowercase(Locale.getDefault()))
        Constant.LOGGER.debug("accId:$accId ,wrapper.tag:" + wrapper.spRawName)
        if (!wrapper.sharedPreferences.getBoolean(Key.QuickLogin_FirstAlert.toString(), false)) {
            if (!hadSetQuickLogin(accId.lowercase(Locale.getDefault()))) {
                wrapper.editor.putBoolean(Key.QuickLogin_FirstAlert.toString(), true).apply()

                val dialog: CommonCancelAndOkDialog = CommonCancelAndOkDialog(this, object : CommonCancelAndOkDialog.OnDialogListener {
                    override fun onNegative() {
                        goMain()
                    }

                    override fun onPositive() {
                        target = "KU_INDEX_QUICKLOGIN"
                        goMain()
                    }

                })
                dialog.setContentText(R.string.ku_login_goQuickLogin)
                dialog.setLeftButtonTextColor(R.color.color_ff8300)
                dialog.show()
            } else {
                goMain()
            }
        } else {
            goMain()
        }
    }

    /**
     * Returns true if either the "_pLock" or the "_sLock" profile exists for the account and also
     * has stored login info.
     */
    private fun hadSetQuickLogin(accountID: String): Boolean {
        if (quickLoginLockHelper != null && quickLoginLockHelper!!.haveLockProfileByAcc(accountID, "_pLock")) {
            if (quickLoginLockHelper != null && quickLoginLockHelper!!.haveLoginInfo(this, accountID, "_pLock")) {
                return true
            }
        }
        if (quickLoginLockHelper != null && quickLoginLockHelper!!.haveLockProfileByAcc(accountID, "_sLock")) {
            if (quickLoginLockHelper != null && quickLoginLockHelper!!.haveLoginInfo(this, accountID, "_sLock")) {
                return true
            }
        }
        return false
    }

    /**
     * Sets the global login flag before starting the main activity. finish() removes this
     * activity, so pressing back there does not return to login.
     */
    fun goMain() {
        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra(Key.Target.toString(), target)
        Config.KU_LOGIN = true
        startActivity(intent)
        overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
        finish()
    }

    /**
     * Lets the user rotate freely while video is shown. hideFullScreenVideo removes the view and
     * hands orientation back to the system.
     */
    fun showFullScreenVideo(view: View) {
        frameVideo.addView(view)
        frameVideo.visibility = View.VISIBLE
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_USER
    }

    fun hideFullScreenVideo() {
        frameVideo.removeAllViews()
        frameVideo.visibility = View.GONE
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
    }

    fun registerFragmentTouchListener(listener: FragmentTouchListener) {
        mFragmentTouchListeners = listener
    }

    fun unRegisterFragmentTouchListener() {
        mFragmentTouchListeners = null
    }

    /**
     * Sends the version request again each time the activity resumes, not only on first launch.
     */
    override fun onResume() {
        super.onResume()
        mKURs?.sendToServiceMessage(Message.obtain(null, KURs.KU_ACTION_NOW_VERSION))
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters under the same location name used in onCreate.
        mKURs?.unregisterClient(mMessenger, LocationName.LoginActivity)
    }

    /**
     * A Handler built without a looper binds to the creating thread, here the main thread, so
     * handleMessage can touch UI state.
     */
    inner class IncomingHandler : Handler() {

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // Only this message code is handled. Every other code goes to the default handler.
                KURs.KU_ACTION_START_VERSION -> ReleaseHelper().parse(msg)
                else -> super.handleMessage(msg)
            }
        }
    }

    /**
     * Back is handled in order: close the video, then step back in the web view's history, then
     * pop the fragment stack when it holds more than one entry. Otherwise the activity exits,
     * stops the service and resets app state. The FragmentOnBack check is reached only when there
     * is no current web view.
     */
    override fun onBackPressed() {
        val fragment = currentFragment
        val webView = currentWebView
        if (frameVideo.visibility == View.VISIBLE) {
            hideFullScreenVideo()
        } else if (webView != null) {
            if (webView.canGoBack()) {
                webView.goBack()
            } else if (fragmentHelper.backStackSize() > 1) {
                if (checkIsSetProtectPassword()) return
                popFragmentWithList()
            } else {
                super.onBackPressed()
                mKURs?.stop()
                KuAppStateUtil.getInstance(this).reset()
            }
        } else if (fragment is FragmentOnBack && fragment.onBackPressed()) {
        } else if (fragmentHelper.backStackSize() > 1) {
            if (checkIsSetProtectPassword()) return
            popFragmentWithList()
        } else {
            super.onBackPressed()
            mKURs?.stop()
            KuAppStateUtil.getInstance(this).reset()
        }

    }

    /**
     * The gesture detector sees every event, even ones the fragment listener consumes. Its return
     * value is ignored, so a detected fling does not stop normal dispatch.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean {
        gestureDetectorCompat?.onTouchEvent(ev)
        if (mFragmentTouchListeners != null && mFragmentTouchListeners!!.onTouchEvent(ev)) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * Shows the loading overlay inside the layout rather than a separate dialog.
     */
    override fun showSmallLoadingDialog() {
        rlLoading.visibility = View.VISIBLE
    }

    override fun dismissSmallLoadingDialog() {
        rlLoading.visibility = View.GONE
    }

    /**
     * Pops back to the top fragment of the stack with slide animations.
     */
    override fun goHome() {
        fragmentHelper.pop2top(R.anim.slide_in_left, R.anim.slide_out_right, R.anim.slide_in_left, R.anim.slide_out_right)
    }

    /**
     * Loads nothing. It just clears the spinner after 2000 ms.
     */
    override fun onRefresh() {
        swipeLayout.postDelayed({
            swipeLayout.isRefreshing = false
        }, 2000)
    }

    override fun changeActivity(intent: Intent) {
        goActivity(intent)
    }

    /**
     * Reselecting the current key re-attaches that fragment instead of creating a new one. An
     * unknown key leaves the fragment null, so nothing happens.
     */
    override fun changeFragment(index: String) {
        if (fragmentHelper.equal2CurrentFragment(index)) {
            fragmentHelper.reAttachCurrentFragment()
        } else {
            var fragment: Fragment? = null
            when (index) {
                "KU_INDEX_SERVICE" -> fragment = ServiceFragment.getInstance(null)
                "KU_INDEX_GIFT" -> fragment = NewsWebFragment.getInstance()
                "KU_INDEX_HELP" -> fragment = NewHelpCenterFragment.newInstance()
                "KU_INDEX_ABOUT" -> fragment = AboutUsFragment.getInstance()
            }
            fragment?.run {
                changeFragment(true, this, index)
            }
        }
    }


    /**
     * Enables or disables pull-to-refresh for the current fragment.
     */
    override fun registerSwipeRefresh() {
        swipeLayout.isEnabled = true
    }

    override fun unRegisterSwipeRefresh() {
        swipeLayout.isEnabled = false
    }

    /**
     * Detects a right swipe from the left edge: start x under 80 px, horizontal travel over 120
     * px, vertical drift under 80 px. For example, e1.x = 50 and e2.x = 200 gives 50 - 200 = -150,
     * which is below -120, so the stack is popped unless the index fragment is showing. A left
     * swipe of more than 120 px is reported as handled but does nothing.
     */
    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        if (e1 == null || e2 == null) {
            return false
        }
        try {
            if (e1.x < 80 && e1.x - e2.x < -120 && Math.abs(e1.y - e2.y) < 80)
            {
                if (currentFragment !is IndexFragment) {
                    flingRight()
                }
                return true
            } else if (e1.x - e2.x > 120 && Math.abs(e1.y - e2.y) < 80) {
                return true
            }
        } catch (e: Exception) {
            return false
        }

        return false
    }

    /**
     * Pops one fragment, the same as a back step without the protect-password check.
     */
    fun flingRight() {
        popFragmentWithList()
    }


    /**
     * The remaining gesture callbacks do nothing. Those that return a value return false.
     */
    override fun onShowPress(e: MotionEvent?) {
    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        return false
    }

    override fun onDown(e: MotionEvent?): Boolean {
        return false
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    override fun onLongPress(e: MotionEvent?) {
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // For request code 103 the loading dialog is dismissed whatever the result, and only
            // RESULT_OK returns to the top fragment.
            103 -> {
                KuDialogHelper.dismissLoadingDialog()
                if (resultCode == RESULT_OK) {
                    goHome()
                }
            }
        }
    }

}
