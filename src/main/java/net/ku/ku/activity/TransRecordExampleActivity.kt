/*
 * Shows a server web page in a WebView and closes itself when the page tries to open the
 * transaction records path. The caller passes a relative path in the "url" extra; onCreate joins
 * it to the stored WebDomain, configures the WebView and then loads the page. As an
 * AppStateEventListener, the activity restarts KTPK on resume and after success unless auto login
 * is running. On return from the background it chooses between auto login and restarting the
 * checks. On token failure it hands the error code and message back as its result.
 */
package net.ku.ku.activity

import android.annotation.SuppressLint
import android.content.Intent
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import net.ku.ku.R
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.value.Config
import net.ku.ku.value.Constant
import net.ku.ku.value.Key

class TransRecordExampleActivity : AppCompatActivity() , KuAppStateUtilKt.AppStateEventListener {

    private var webView: WebView? = null
    /**
     * When true, checkOnBackgroundTime does nothing.
     */
    var isLogOutFlag = false


    @SuppressLint("SetJavaScriptEnabled","WrongViewCast")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deposit_example)
        val url = intent.getStringExtra("url")
        //接收的URL需要與WebDomain做拼接
        val recordExampleUrl = MxSharedPreferences.getSpString(this, Key.WebDomain.toString()) + url
        Constant.LOGGER.debug("recordExampleUrl:{}",recordExampleUrl)
        webView = findViewById(R.id.webView)
        //設定Web
        initWebSetting()
        //載入網頁
        webView?.loadUrl(recordExampleUrl)
    }


    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebSetting() {
        val settings = webView?.settings
        settings?.allowFileAccess = true
        settings?.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings?.setSupportZoom(false)
        settings?.builtInZoomControls = false// 关闭内置缩放装置
        settings?.useWideViewPort = true// 设定支持viewport
        settings?.setAppCacheEnabled(true)
        settings?.domStorageEnabled = true
        settings?.javaScriptEnabled = true
        settings?.displayZoomControls = false // 禁掉缩放按钮
        settings?.setGeolocationEnabled(true) // 启用地理定位
        webView?.isScrollContainer = false
        webView?.webViewClient = object : WebViewClient() {
            // Any URL containing the transaction records path ends this screen through
            // onBackPressed and is not loaded; every other URL loads inside the WebView.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                if (url.contains("/Mobile/Member/TransactionRecords")){
                    onBackPressed()
                    return true
                }
                return false
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // 不在自動登入時啟動KTPK
        val kuAppStateUtil = KuAppStateUtilKt.getInstance(this)
        // Skipping this while auto login is in progress keeps KTPK from starting alongside it;
        // Config.KU_LOGIN gates all session work here.
        if (Config.KU_LOGIN && !kuAppStateUtil.isDoAutoLogin.get()) {
            kuAppStateUtil.startKTPK()
        }
    }

    override fun getResources(): Resources {
        val resources: Resources = super.getResources()
        val configuration = Configuration()
        configuration.setToDefaults()
        // On API 25 and lower, the shared Resources are updated in place with a default
        // Configuration, so values such as font scale fall back to their defaults for every
        // lookup.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            resources.updateConfiguration(configuration, resources.displayMetrics)
        } else {
            createConfigurationContext(configuration)
        }
        return resources
    }

    /**
     * Empty: this screen shows no loading mask during app-state events.
     */
    override fun showAppStateEventLoadingMask() {
    }

    override fun hideAppStateEventLoadingMask() {
    }

    override fun checkOnBackgroundTime() {
        // Runs only while logged in, not logging out and still alive. When onBackgroundTime
        // returns true, auto login runs instead of the usual background check and KTPK restart.
        if (Config.KU_LOGIN && !isLogOutFlag && !isFinishing && !isDestroyed) {
            // 檢查背景時間
            val kuAppStateUtil = KuAppStateUtilKt.getInstance(this)
            if (kuAppStateUtil.onBackgroundTime("DepositExampleActivity")) {
                kuAppStateUtil.startAutoLogin()
            } else {
                kuAppStateUtil.startBackgroundCheck()
                kuAppStateUtil.startKTPK()
            }
        }
    }

    override fun updateTokenFail(resp: ErrorResp?) {
        // Runs on the UI thread whatever thread called it. The code and message reach the caller
        // only once this activity finishes, and a null resp gives null extras.
        runOnUiThread {
            if (!isFinishing && !isDestroyed) {
                val intent = Intent()
                intent.putExtra("TokenFailCode", resp?.error?.code)
                intent.putExtra("TokenFailMessage", resp?.error?.message)
                setResult(RESULT_OK, intent)
            }
        }
    }

    /**
     * Uses the same KTPK guard as onResume, rerun after an app-state operation reports success.
     */
    override fun success() {
        val kuAppStateUtil = KuAppStateUtilKt.getInstance(this)
        if (Config.KU_LOGIN && !kuAppStateUtil.isDoAutoLogin.get()) {
            kuAppStateUtil.startKTPK()
        }
    }
}
