/*
 * Shows a web page in a WebView, built from the "url" and "depositType" intent extras, and lets
 * that page use the camera and pick files. Camera grants for the page go through a lazily built
 * Permission helper. File uploads use WebFileChooserHelper, whose stored callbacks are completed
 * when results come back in onActivityResult. Permission and activity results are routed to
 * whichever of these two helpers owns the request code. As a KuAppStateUtilKt listener, it also
 * restarts the shared login checks on resume, after success and after background time, and returns
 * token failure details as the activity result.
 */
package net.ku.ku.activity.deposit

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.DownloadListener
import android.webkit.PermissionRequest
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.module.common.fileData.FILE_CHOOSER_RESULT_CODE
import net.ku.ku.module.common.fileData.WebFileChooserHelper
import net.ku.ku.module.common.util.exts.findViewA
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.permission.PERMISSION_CODE
import net.ku.ku.util.permission.Permission
import net.ku.ku.value.Config
import net.ku.ku.value.Constant.LOGGER
import net.ku.ku.value.Key

class DepositExampleActivity : AppCompatActivity(), KuAppStateUtilKt.AppStateEventListener {
    /**
     * Resolved lazily via findViewA, so it is only usable after setContentView in onCreate.
     */
    private val webView: WebView by R.id.webView.findViewA()
    /**
     * Set in onCreate and read by the chrome client callbacks and onActivityResult, which complete
     * the upload callbacks it holds.
     */
    var webFileChooserHelper: WebFileChooserHelper? = null
    /**
     * Written in onShowFileChooser before the asynchronous permission check, then read later in
     * onGranted to pick camera or album.
     */
    var isCaptureEnabled = false
    /**
     * Built on the first camera need and then reused by both onPermissionRequest and
     * onShowFileChooser; the same instance receives results in onRequestPermissionsResult and
     * onActivityResult.
     */
    private var mPermission: Permission? = null

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deposit_example)
        // May be null, in which case no deposit ids are appended to the query.
        val depositType = intent.getIntegerArrayListExtra("depositType")
        // An empty extra is treated like a missing one, so exampleUrl stays empty and that empty
        // string is what gets loaded.
        val url = intent.getStringExtra("url")?.takeIf {
            it.isNotEmpty()
        }

        var exampleUrl = ""
        if (url != null) {
            // Absolute URLs are used as is. For a relative url "/Example" with depositType [1, 3]
            // and stored domain D, the result is D + "/Example?Deposit=1,3", with a comma after
            // every element whose index is not the last. A relative url that already contains
            // "?Deposit=" is only prefixed with the domain.
            exampleUrl =
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    url
                } else {
                    "${MxSharedPreferences.getSpString(this, Key.WebDomain.toString())}${url}${if (url.contains(
                            "?Deposit="
                        )
                    ) "" else "?Deposit=" + StringBuilder().apply {
                        depositType?.forEach {
                            append(it)
                            if (depositType.indexOf(it) != depositType.size - 1)
                                append(",")
                        }
                    }}"
                }
        }
        LOGGER.debug("exampleUrl:{}", exampleUrl)

        // Created before initWebSetting and loadUrl so the chrome client callbacks find it already
        // set.
        webFileChooserHelper = WebFileChooserHelper(this)

        initWebSetting()
        webView.loadUrl(exampleUrl)
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initWebSetting() {
        // Webview 設定
        webView.settings.apply {
            allowFileAccess = true
            layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
            setSupportZoom(false)
            builtInZoomControls = false
            useWideViewPort = true
            setAppCacheEnabled(true)
            domStorageEnabled = true
            javaScriptEnabled = true
            setGeolocationEnabled(true)
            displayZoomControls = false
        }
        // Web settings are applied before loadUrl in onCreate, so the first page already runs with
        // JavaScript and DOM storage enabled.
        webView.isScrollContainer = false
        webView.webViewClient = object : WebViewClient() {

            // Returning true cancels the WebView navigation. Links to the member deposit or
            // withdrawal pages close this screen via onBackPressed instead, and every other URL
            // loads in place.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                return if (url.contains("/Mobile/Member/MemberDeposit") || url.contains("/Mobile/Member/MemberWithdrawal")) {
                    onBackPressed()
                    true
                } else {
                    false
                }
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            // For API Level 21+ [Android 5.0]
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onPermissionRequest(request: PermissionRequest) {
                // Only the first requested resource decides the branch.
                LOGGER.debug("onPermissionRequest request:${request.resources[0]}")
                if (request.resources[0] == "android.webkit.resource.VIDEO_CAPTURE") { // 视频捕获
                    val context = this@DepositExampleActivity
                    // If the camera is already granted, all requested resources are granted at
                    // once.
                    if (ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    ) {
                        request.grant(request.resources)
                    } else {
                        // Otherwise the request is kept in the listener and granted only in
                        // onGranted; onRefused only logs, leaving the request unanswered.
                        this@DepositExampleActivity.runOnUiThread {
                            if (mPermission == null) {
                                mPermission = Permission.Builder().with(context).permissions(
                                    arrayOf(Manifest.permission.CAMERA)
                                ).messages(
                                    arrayOf(R.string.ku_pms_camera_exp)
                                ).build()
                            }
                            mPermission?.execute(object : Permission.PermissionListener {
                                override fun onRefused() {
                                    LOGGER.debug("onPermissionRequest mPermission onRefused")
                                }

                                override fun onGranted() {
                                    LOGGER.debug("onPermissionRequest mPermission onGranted")
                                    request.grant(request.resources)
                                }
                            })
                        }
                    }
                } else {
                    // Other resource types fall back to the default WebChromeClient handling.
                    super.onPermissionRequest(request)
                }
            }

            // Legacy WebView builds call this (hidden) WebChromeClient method to pass a single-Uri
            // callback.
            override fun openFileChooser(valueCallback: ValueCallback<Uri?>?, acceptType: String, capture: String?) {
                LOGGER.debug("openFileChooser")
                // The helper completes this callback later with the chosen Uri.
                webFileChooserHelper?.uploadMessage = valueCallback
                webFileChooserHelper?.openImageChooser(
                    AppApplication.applicationContext
                        .getString(R.string.service_choose_file), acceptType
                )
            }

            //For Android API >= 5.0
            @RequiresApi(Build.VERSION_CODES.LOLLIPOP)
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams
            ): Boolean {
                LOGGER.debug("onShowFileChooser")
                // Stored so the helper can deliver the chosen files from onActivityResult.
                // onRefused passes null so the page's pending chooser is released.
                webFileChooserHelper?.uploadMessageAboveL = filePathCallback
                isCaptureEnabled = fileChooserParams.isCaptureEnabled
                if (mPermission == null) {
                    mPermission = Permission.Builder().with(this@DepositExampleActivity).permissions(
                        arrayOf(Manifest.permission.CAMERA)
                    ).messages(
                        arrayOf(R.string.ku_pms_camera_exp)
                    ).build()
                }
                mPermission?.execute(object : Permission.PermissionListener {
                    override fun onRefused() {
                        webFileChooserHelper?.uploadMessageAboveL?.onReceiveValue(null)
                    }

                    override fun onGranted() {
                        // Camera is used only when the page requested capture; otherwise the album
                        // opens filtered by the page's accept types.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
                            && isCaptureEnabled
                        ) {
                            webFileChooserHelper?.openCamera()
                        } else {
                            webFileChooserHelper?.openAlbum(fileChooserParams.acceptTypes)
                        }
                    }
                })
                // Returning true tells the WebView that this code will complete filePathCallback.
                return true
            }
        }
        // Downloads are not handled in the WebView; the URL is handed to whatever app handles
        // ACTION_VIEW for it.
        webView.setDownloadListener(DownloadListener { url, userAgent, contentDisposition, mimetype, contentLength ->
            val intent = Intent(Intent.ACTION_VIEW)
            intent.data = Uri.parse(url)
            startActivity(intent)
        })
    }

    public override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        LOGGER.debug("onRequestPermissionsResult requestCode:$requestCode, permissions:$permissions, grantResults:$grantResults")
        // Both arrays must be non-empty before any routing happens.
        if (grantResults.isNotEmpty() && permissions.isNotEmpty()) {
            // PERMISSION_CODE is routed to the shared Permission helper. Results with empty arrays
            // are ignored entirely.
            if (requestCode == PERMISSION_CODE) {
                mPermission?.handlerResult(requestCode, permissions, grantResults)
            } else {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        val watchLogin = KuAppStateUtilKt.getInstance(this)
        // Starts the KTPK check when the login feature is on and no auto-login is already running;
        // success() repeats the same condition.
        if (Config.KU_LOGIN && !watchLogin.isDoAutoLogin.get()) {
            watchLogin.startKTPK()
        }
    }

    public override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LOGGER.debug("onActivityResult requestCode:" + requestCode + ", " + (requestCode == FILE_CHOOSER_RESULT_CODE))
        // Requests other than FILE_CHOOSER_RESULT_CODE go to mPermission, which may have launched
        // an activity such as a settings screen.
        super.onActivityResult(requestCode, resultCode, data)
        // FILE_CHOOSER_RESULT_CODE is the file chooser result. All other codes go to the permission helper,
        // which can also launch activities.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {//选择图片
            if (webFileChooserHelper != null) {
                webFileChooserHelper?.onActivityResult(requestCode, resultCode, data)
            }
        } else {
            mPermission?.handlerResult(requestCode, resultCode, data)
        }
    }

    override fun showAppStateEventLoadingMask() {
    }

    override fun hideAppStateEventLoadingMask() {
    }

    override fun success() {
        val watchLogin = KuAppStateUtilKt.getInstance(this)
        if (Config.KU_LOGIN && !watchLogin.isDoAutoLogin.get()) {
            watchLogin.startKTPK()
        }
    }

    /**
     * Posted to the UI thread and skipped once the activity is finishing or destroyed. It sets
     * RESULT_OK with the error code and message when resp is present, but does not finish the
     * activity itself.
     */
    override fun updateTokenFail(resp: ErrorResp?) {
        runOnUiThread(Runnable {
            if (isFinishing || isDestroyed) {
                return@Runnable
            }
            val intent = Intent()
            if (resp != null) {
                intent.putExtra("TokenFailCode", resp.error.code)
                intent.putExtra("TokenFailMessage", resp.error.message)
            }
            setResult(RESULT_OK, intent)
        })
    }

    override fun checkOnBackgroundTime() {
        if (Config.KU_LOGIN && !isFinishing && !isDestroyed) {
            val watchLogin = KuAppStateUtilKt.getInstance(this)
            // A background period reported by onBackgroundTime triggers auto-login; otherwise the
            // background check and KTPK are restarted.
            if (watchLogin.onBackgroundTime("DepositExampleActivity")) {
                watchLogin.startAutoLogin()
            } else {
                watchLogin.startBackgroundCheck()
                watchLogin.startKTPK()
            }
        }
    }

    /**
     * Each call resets the resources' configuration to defaults, for example font scale 1, so user
     * display settings such as font size do not change this screen's layout.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        val configuration = Configuration()
        configuration.setToDefaults()
        res.updateConfiguration(configuration, res.displayMetrics)
        return res
    }
}
