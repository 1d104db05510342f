/*
 * Runs the launch screen: it resets login and cache state, shows a welcome image, asks for storage
 * and phone permissions, and once they are granted runs maintenance speed tests before sending the
 * user to login or the main screen. onCreate goes through init, initView and initQuickLoginFlag,
 * registers a Messenger with the KURs service, then starts the permission request. A grant leads
 * to startWelcome, whose speed-test callbacks may call goMaintain; that sets isBigMaintain, after
 * which later callbacks and version messages are ignored. The fade-out of tvPass moves on only
 * when releaseHelper.getAndSet() returns true, and preGoToOther calls that same helper.
 */
package net.ku.ku.activity.update

import android.Manifest
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.os.Messenger
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.ImageView
import android.widget.TextView

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.google.gson.reflect.TypeToken

import java.io.File
import java.lang.ref.SoftReference
import java.util.Random
import java.util.UUID

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.login.LoginActivity
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.RestrictedActivity
import net.ku.ku.module.common.appstate.ActivityPresenter
import net.ku.ku.service.newrs.KResource
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.AutoLoginUtil
import net.ku.ku.util.KGsonUtil
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuConfigurationWrapper
import net.ku.ku.util.KuHelper
import net.ku.ku.util.LogUtil
import net.ku.ku.util.MxIOKt
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.ReleaseHelper
import net.ku.ku.util.fortify.Fortify
import net.ku.ku.util.permission.Permission
import net.ku.ku.util.speed.SpeedHelper
import net.ku.ku.value.Config
import net.ku.ku.value.Constant
import net.ku.ku.value.Constant.LOGGER
import net.ku.ku.value.FileName
import net.ku.ku.value.Key
import net.ku.ku.value.LocationName

class StartActivity : BaseActivity() {
    private val releaseHelper = ReleaseHelper()
    /**
     * Set once by goMaintain and never cleared here; every speed-test callback and the version
     * message handler check it first.
     */
    private var isBigMaintain: Boolean = false
    /**
     * Guards checkClientIPAddressIsAllowAccessError so the restricted screen is launched at most
     * once.
     */
    private var isEnterOtherActivity = false
    private var permission: Permission? = null

    private var mMessenger: Messenger? = null
    private var mKURs: KURs? = null
    private val presenter = StartActivityPresenter(this)
    /**
     * Built from presenter at construction and returned by getActivityPresenterDelegates, so the
     * presenter is tied to this activity's lifecycle through the base class.
     */
    private val activityPresenterDelegates: Array<ActivityPresenter<*>> = initLifecycleDelegates(presenter)
    override fun getActivityPresenterDelegates() = activityPresenterDelegates
    override fun attachBaseContext(newBase: Context?) {
        // The font-scale wrapper must be applied before super receives the context, so every
        // resource lookup in this activity sees the wrapped configuration.
        super.attachBaseContext(KuConfigurationWrapper.wrapFontScale(newBase))
    }


    /** 用於判斷啟動是否為重啟
     * */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the launching intent carries the brought-to-front flag and the app is not marked as
        // restarting, the activity finishes at once and none of the startup below runs.
        if (intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT != 0) {
            LOGGER.info("KU flagActivityBroughtToFront, isRestart: ${AppApplication.isAppRestart}")
            if (!AppApplication.isAppRestart) {
                finish()
                return
            }
        }

        // Cleared only after the check above, so the flag affects just this one launch.
        AppApplication.isAppRestart = false

        LOGGER.info("KU onCreate")
        setContentView(R.layout.activity_start)

        KuAppStateUtilKt.getInstance().clearQueue()
        KuAppStateUtilKt.getInstance(this).isAppOnRestoring = false

        init()

        initView()

        initQuickLoginFlag()

        // The client is registered before checkSelfPermission, so the messenger is in place before
        // startWelcome can message the service.
        mMessenger = Messenger(IncomingHandler(this))
        mKURs = KURs.getInstance(applicationContext)
        mKURs?.registerClient(mMessenger, LocationName.StartActivity)

        checkSelfPermission()
        LOGGER.info("KU onCreate finish")
    }


    /**
     * Delivers service messages to the activity; only KU_ACTION_START_VERSION is handled, and it
     * is dropped when the activity is gone or maintenance has started.
     */
    class IncomingHandler(activity: StartActivity) : Handler() {
        /**
         * A soft reference, so the handler does not hold the activity strongly; get() returns null
         * once the activity has been collected.
         */
        private val weakReference = SoftReference(activity)

        override fun handleMessage(msg: Message) {
            when (msg.what) {
                // 啟動版本檢查
                KURs.KU_ACTION_START_VERSION -> weakReference.get()?.let {
                    if (!it.isBigMaintain) {
                        it.checkStartVersion(msg)
                    }
                }

                else -> super.handleMessage(msg)
            }
        }
    }

    /**
     * 清除被禁用快速登入帳號的鎖定倒數與錯誤次數旗標
     */
    private fun initQuickLoginFlag() {
        val patternLockRegExp = MxSharedPreferences
            .getSpString(AppApplication.applicationContext, Key.QuickLogin_Banned_List.toString())
        // Splitting an empty stored string yields one empty entry, so the loop below runs once
        // even when no account was banned.
        val accIds = patternLockRegExp.split(",".toRegex()).toTypedArray()
        for (accId in accIds) {
            MxSharedPreferences.phone2AccId(accId).sharedPreferences
                .edit()
                .remove("PATTERNLOCKCHECKCOUNTDOWN")
                .remove("SIMPLELOCKCHECKCOUNTDOWN")
                .remove(Key.QuickLogin_PatternLock_ErrorTime.toString())
                .remove(Key.QuickLogin_SimpleLock_ErrorTime.toString())
                .apply()
        }

        // The banned list is removed after its accounts are cleared, so each entry is processed on
        // a single launch only.
        MxSharedPreferences.remove(this,
            Key.QuickLogin_Banned_List.toString())
    }

    private fun init() {
        // First start only: the flag is turned off, a random GUID is stored, and CodeFileVersion
        // is set to "-1".
        if (MxSharedPreferences.getSpBoolean(this,
                Key.FirstStart.toString())) {
            MxSharedPreferences.putSpBoolean(this,
                Key.FirstStart.toString(),
                false)
            MxSharedPreferences.putSpString(this,
                Key.GUID.toString(),
                UUID.randomUUID().toString())
            MxSharedPreferences.putSpString(this,
                Key.CodeFileVersion.toString(),
                "-1")
        }

        // Each checkCache/initCache pair fills in a default only when the stored value is empty,
        // so values already cached are kept.
        if (checkCache(Key.ConsumerHotLine.toString())) {
            initCache(Key.ConsumerHotLine.toString(),
                getString(R.string.service_callphone_number))
        }

        if (checkCache(Key.WhatsAppID.toString())) {
            initCache(Key.WhatsAppID.toString(),
                getString(R.string.service_whatsapp_id))
        }

        if (checkCache(Key.Api.toString())) {
            initCache(Key.Api.toString(),
                getDefaultCdn(FileName.ApiCdnList.toString()))
        }

        if (checkCache(Key.CsApi.toString())) {
            initCache(Key.CsApi.toString(),
                getDefaultCdn(FileName.CsCdnList.toString()))
        }

        if (checkCache(Key.WebDomain.toString())) {
            initCache(Key.WebDomain.toString(),
                getDefaultCdn(FileName.WebCdnList.toString()))
        }

        if (checkCache(Key.DownAPI.toString())) {
            initCache(Key.DownAPI.toString(),
                getDefaultCdn(FileName.PatchCdnList.toString()))
        }

        // Login and token state are reset on every launch, whatever was saved before.
        Config.KU_LOGIN = false
        Config.TOKEN_STATUS = false

        MxSharedPreferences.putSpLong(AppApplication.applicationContext,
            Key.TokenStartTime.toString(),
            0L)

        // Unlike the keys above, VersionCode is overwritten every time, not only when it is empty.
        initCache(Key.VersionCode.toString(),
            "100279")
    }

    /**
     * Returns true when the key is missing or empty, meaning a default should be written.
     */
    private fun checkCache(key: String): Boolean {
        val value = MxSharedPreferences.getSpString(this, key)
        return value.isEmpty()
    }

    private fun initCache(key: String, value: String) {
        MxSharedPreferences.putSpString(this, key, value)
    }

    internal lateinit var tvPass: TextView

    /**
     * Reads a JSON object from assets and returns one of its keys at random; the values are
     * ignored. With three keys, nextInt(3) gives 0, 1 or 2, which picks one key; with no keys,
     * nextInt(0) throws IllegalArgumentException.
     */
    private fun getDefaultCdn(fn: String): String {
        val jsonString = MxIOKt.readAssets(fn)
        val type = object : TypeToken<Map<String, String>>() {}.type
        val cdnList: Map<String, String> =
            KGsonUtil.customGson.fromJson(Fortify.validJson(jsonString), type)
        val cdnKey = ArrayList(cdnList.keys)
        return cdnKey[Random().nextInt(cdnKey.size)]
    }

    private fun initView() {

        KResource.getBgResourceVersion()

        // 強制關閉 Disk快取使用
        val diskCacheOption = RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)

        val imgWelcome = findViewById<ImageView>(R.id.imgWelcome)
        try {
            // The random index runs from 0 to size-1: with four files, a draw of 0.8 gives 3.2,
            // which becomes index 3. With an empty list the index is 0, which throws; the catch
            // below then loads the bundled background.
            val imageUrlList = KResource.getRes("welcomeBackground")
            var imageFile: File? = null
            if (imageUrlList != null) {
                imageFile = imageUrlList[(Math.random() * imageUrlList.size).toInt()]
                if (imageFile != null)
                    Glide.with(this)
                        .load(imageFile.path)
                        .apply(diskCacheOption)
                        .into(imgWelcome)
            }
            // Covers both a null list and a null entry, falling back to the bundled drawable.
            if (imageFile == null) {
                Glide.with(this)
                    .load(R.drawable.welcome_background)
                    .apply(diskCacheOption)
                    .into(imgWelcome)
            }
        } catch (e: Exception) {
            LOGGER.debug("get WelcomeImg is error :$e")
            Glide.with(this)
                .load(R.drawable.welcome_background)
                .apply(diskCacheOption)
                .into(imgWelcome)
        }

        // tvPass is lateinit and only assigned here, so initBtnPass must not run before initView.
        tvPass = findViewById(R.id.tvPass)

        val tvVersion = findViewById<TextView>(R.id.tvVersion)

        tvVersion.text = "Ver 1.0.279"

    }

    private fun checkSelfPermission() {
        LOGGER.debug("KU checkSelfPermission")
        // Both permissions are requested with one rationale message each, in matching order.
        permission = Permission.Builder()
            .with(this)
            .permissions(arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE))
            .messages(arrayOf(R.string.ku_pms_storage_exp, R.string.ku_pms_phone_exp))
            .build()
        permission?.execute(object : Permission.PermissionListener {
            override fun onGranted() {
                LogUtil.restartLoggerAppender()
                startWelcome()
            }

            // A refusal goes through onBackPressed, so the KURs service is stopped and app state
            // reset just as on a manual back.
            override fun onRefused() {
                onBackPressed()
            }
        })
    }

    private fun startWelcome() {
        Config.isConnected()
        initLoginVideo()
        // Without a connection no speed test, state reset or auto-login runs, but the pass button
        // is still shown below.
        if (Config.isConnected()) {
            val speedHelper = SpeedHelper.getInstance(applicationContext)

            speedHelper.speedTestForMaintain(speedHelper.taskForKuKuApi,
                object : SpeedHelper.SpeedTestListener.ForMaintain {
                    override fun onResponse(maintainMessage: String?) {
                        if (isBigMaintain) {
                            return
                        }

                        // Only this test's null result, meaning no maintenance message, moves on
                        // to the client IP check; the member-API test ignores a null result.
                        if (maintainMessage == null) {
                            presenter.checkClientIPAddressIsAllowAccess()
                            return
                        }

                        goMaintain(maintainMessage)
                    }
                })

            speedHelper.speedTestForMaintain(speedHelper.taskForKuMemberApi,
                object : SpeedHelper.SpeedTestListener.ForMaintain {
                    override fun onResponse(maintainMessage: String?) {
                        if (isBigMaintain) {
                            return
                        }

                        if (maintainMessage == null) {
                            return
                        }

                        goMaintain(maintainMessage)
                    }

                    // Unless maintenance was found, the service is sent message code 100 once this
                    // test finishes.
                    override fun onFinish() {
                        if (isBigMaintain) {
                            return
                        }
                        mKURs?.sendToServiceMessage(Message.obtain(null,
                            100))
                    }
                })

            speedHelper.speedTest(speedHelper.taskForKuBackApi)

            KuAppStateUtilKt.getInstance().reset()

            AutoLoginUtil.getInstance().autoLoginFromUpdateActivity()

        }

        initBtnPass()
    }

    private fun goMaintain(maintainMessage: String) {
        isBigMaintain = true
        KuHelper.onMaintain(maintainMessage)
    }

    /**
     * Copies the login video from assets when no local copy is listed, the list is empty, or
     * KResource reports that an update is needed.
     */
    private fun initLoginVideo() {
        val videoNeedUpdate = KResource.isVideoNeedUpdate()
        val resList = KResource.getRes(KResource.RES_KU_LOGIN_VIDEO)
        if (resList == null || resList.isEmpty() || videoNeedUpdate) {
            KResource.assetsFileDirWrite(KResource.RES_KU_LOGIN_VIDEO,
                Key.VideoDir.toString(),
                Key.VideoName.toString())
        }
    }

    private fun initBtnPass() {

        tvPass.visibility = View.VISIBLE

        // Shows the pass text formatted with "2s".
        tvPass.text = String.format(getString(R.string.ku_update_pass), "2s")

        val fadeIn = AnimationUtils.loadAnimation(this, R.anim.alpha_in)
        val fadeOut = AnimationUtils.loadAnimation(this, R.anim.alpha_out)

        // The fade-in listener is built with fadeOut, so the fade-in is linked to the fade-out
        // that does the navigation.
        fadeIn.setAnimationListener(StartActivityInitBtnPassClosure(this, fadeOut))
        fadeOut.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {}

            override fun onAnimationEnd(animation: Animation) {
                // Navigation goes ahead only when getAndSet() returns true; preGoToOther calls the
                // same method, so its earlier call decides what this check sees.
                if (!releaseHelper.getAndSet()) {
                    return
                }

                val autoLoginManager = AutoLoginUtil.getInstance()
                // A null result from checkDoAutoLogin sends the user to the login screen; any
                // other result opens the main screen with the KU_INDEX_INDEX target.
                if (autoLoginManager.checkDoAutoLogin() == null) {
                    LOGGER.debug("no need autoLogin")
                    val loginIntent = Intent(AppApplication.applicationContext,
                        LoginActivity::class.java)
                    startActivity(loginIntent)
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
                    finish()
                } else {
                    val mainIntent = Intent(AppApplication.applicationContext,
                        MainActivityKt::class.java)
                    mainIntent.putExtra(Key.Target.toString(), "KU_INDEX_INDEX")
                    startActivity(mainIntent)
                    overridePendingTransition(R.anim.alpha_in, R.anim.alpha_out)
                    finish()
                }
            }

            override fun onAnimationRepeat(animation: Animation) {}
        })
        tvPass.animation = fadeIn
        // A tap hides the text and attaches fadeOut, whose end is what moves on to the next
        // screen.
        tvPass.setOnClickListener {
            tvPass.visibility = View.INVISIBLE
            tvPass.animation = fadeOut
        }
    }


    private fun checkStartVersion(msg: Message) {
        releaseHelper.parse(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        LOGGER.debug("KU onDestroy")
        mKURs?.unregisterClient(mMessenger, LocationName.StartActivity)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        LOGGER.debug("KU onBackPressed")
        // Runs after super, which may already have finished the activity; it stops the KURs
        // service and resets app state.
        mKURs?.stop()
        KuAppStateUtilKt.getInstance(this).reset()
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Results are passed to the Permission helper only when both arrays are non-empty;
        // otherwise they are only logged.
        if (grantResults.isNotEmpty() && permissions.isNotEmpty()) {
            permission?.handlerResult(requestCode, permissions, grantResults)
        } else {
            Constant.LOGGER.warn("grantResults or permissions length is zero")
        }

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every activity result is forwarded, whatever the request code, and the Permission helper
        // decides whether it is relevant.
        permission?.handlerResult(requestCode, resultCode, data)
    }

    fun checkClientIPAddressIsAllowAccessError(ip: String?) {
        if (!isEnterOtherActivity) {
            isEnterOtherActivity = true
            val restrictedIntent = Intent(this, RestrictedActivity::class.java)
            restrictedIntent.putExtra(Key.ClientIP.toString(), ip)
            // NEW_TASK together with CLEAR_TASK replaces the whole task, so back navigation cannot
            // return to this screen.
            restrictedIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or
                    Intent.FLAG_ACTIVITY_CLEAR_TASK
            startActivity(restrictedIntent)
            finish()
        }
    }

    fun preGoToOther() {
        releaseHelper.getAndSet()
    }
}
