/*
 * Hosts a customer-service web page in a WebView, with a local loading page laid over it until the
 * main page finishes loading. Page scripts report their state through the JBS bridge, and those
 * flags decide what showLeftDialog does. The system back key, the floating exit button and a
 * rightward fling from the left edge all reach showLeftDialog. It can notify the page, close the
 * picture overlay, ask for confirmation, go back in history or finish. Pop-up windows from the
 * page either open in an external viewer or load into a separate picture WebView shown in
 * rlWebViewPicture. Base64 image downloads are saved as JPEG and copied to DCIM. File uploads go
 * through WebFileChooserHelper, which asks for camera permission first when capture is requested.
 * The activity result stays RESULT_CANCELED unless updateTokenFail replaces it with RESULT_OK and
 * error extras.
 */
package net.ku.ku.activity.sub

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.DownloadListener
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.core.view.GestureDetectorCompat

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

import kotlin.math.abs

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.fragment.IndexFragmentKt
import net.ku.ku.base.BaseActivity
import net.ku.ku.base.CrashHandlerKt
import net.ku.ku.data.api.response.ErrorResp
import net.ku.ku.dialog.ConfirmDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.fileData.FILE_CHOOSER_RESULT_CODE
import net.ku.ku.module.common.fileData.FileChooser
import net.ku.ku.module.common.fileData.WebFileChooserHelper
import net.ku.ku.module.common.util.exts.addJsInterface
import net.ku.ku.module.common.util.exts.findViewA
import net.ku.ku.util.CmdHelper
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KResourceUtil
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuDragFloatButton
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.Report
import net.ku.ku.util.fortify.Fortify
import net.ku.ku.util.permission.Permission
import net.ku.ku.util.webview.KWebView
import net.ku.ku.value.Config
import net.ku.ku.value.Constant
import net.ku.ku.value.Key

class OnlineServiceActivityKt : BaseActivity(),
    View.OnClickListener,
    GestureDetector.OnGestureListener, KuAppStateUtilKt.AppStateEventListener {
    private val kWebView: KWebView by R.id.kWebView.findViewA()

    /**
     * Second WebView that shows the bundled loading page on top of kWebView; onPageFinishedCBL of
     * the main client sets it to GONE, and nothing shown makes it visible again.
     */
    private var kWebLoading: KWebView? = null

    private var gestureDetectorCompat: GestureDetectorCompat? = null
    private var isEnterQueuePage = false //是否在客服的排隊頁面，按back時會跳出確認離開的Dialog
    private var isEnterDeviceInfo = false //是否在掃碼聊天的頁面，按back時會call leaveDeviceInfo()
    /**
     * Registered as "JBS" in initKWebView; its methods write the flags that showLeftDialog reads.
     */
    private val jsObj = JSObj()
    /**
     * Built in onCreate; confirming sets RESULT_CANCELED and runs doOnBack, and onDestroy
     * dismisses it so it does not outlive the activity.
     */
    private var confirmDialog: ConfirmDialog? = null
    private val btnFloatExit: KuDragFloatButton by R.id.btnFloatExit.findViewA()

    private val activityPresenterDelegates = initLifecycleDelegates()
    override fun getActivityPresenterDelegates() = activityPresenterDelegates

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        gestureDetectorCompat = GestureDetectorCompat(this, this)
        // The target page comes from the "serviceUrl" extra, passed through Fortify.validMsg
        // before it is loaded.
        val url = Fortify.validMsg(intent.getStringExtra("serviceUrl"))
        setContentView(R.layout.activity_online_service)

        // The helper must exist before initKWebView, because the chrome client's file chooser
        // callbacks store their callbacks in it.
        webFileChooserHelper = WebFileChooserHelper(this)
        btnFloatExit.setOnClickListener(this)
        confirmDialog = ConfirmDialog(
            this,
            getString(R.string.dialog_check_exit_for_maintain)
        ) {
            confirmDialog?.dismiss()
            setResult(RESULT_CANCELED)
            doOnBack()
        }
        kWebLoading = findViewById(R.id.kWebLoading)
        initLoading()
        initKWebView()
        // The main page is loaded only after the bridge and both clients are installed, so the
        // first navigation already goes through the blacklist checks and can call JBS.
        kWebView.loadUrl(url)
        // Default result, so a plain exit reports cancellation unless updateTokenFail later sets
        // RESULT_OK.
        setResult(RESULT_CANCELED)
    }

    /**
     * Shared by both WebViews' blacklist checks; the message dialog's listener calls finish(), so
     * hitting a blacklisted domain anywhere ends this whole screen.
     */
    private fun showBlackWindow() {
        KuDialogHelper.showAndBlock(DialogMessage(R.string.new_web_view_is_black_domain)) { activity ->
            SimpleMessageDialog(activity).apply {
                setListener {
                    finish()
                }
            }
        }
    }

    /**
     * The loading view gets plain clients with no blacklist checks; it only displays
     * k_loading.html from the app's android_asset/smart_loading folder.
     */
    private fun initLoading() {
        kWebLoading?.initSettings(applicationContext, false)
        kWebLoading?.setWebChromeClient(WebChromeClient())
        kWebLoading?.setWebViewClient(WebViewClient())
        val uri = Uri.Builder().scheme("file").appendPath("android_asset").appendPath("smart_loading").appendPath("k_loading.html").build()
        kWebLoading?.loadUrl(uri.toString())
    }

    private fun initKWebView() {
        kWebView.addJsInterface(jsObj, "JBS")
        // The global agent gets a suffix; for an OS release of 13 it ends with "
        // KUAPP/AndroidOS13".
        val userAgent = "${AppApplication.USERAGENT} KUAPP/AndroidOS${Build.VERSION.RELEASE}"
        kWebView.initCustomizedSettings(this, true, userAgent, false)
        // CheckBlackList works out isBlackUrl for each callback; returning true from the overrides
        // cancels the navigation and shows the block dialog, false lets the WebView load normally.
        kWebView.webViewClient = object : KWebView.CheckBlackList(kWebView) {
            override fun shouldOverrideUrlLoadingCBL(
                view: WebView?,
                url: String?,
                isBlackUrl: Boolean
            ): Boolean {
                if (isBlackUrl) {
                    showBlackWindow()
                    return true
                }
                return false
            }

            override fun shouldOverrideUrlLoadingCBL(
                view: WebView?,
                request: WebResourceRequest?,
                isBlackUrl: Boolean
            ): Boolean {
                if (isBlackUrl) {
                    showBlackWindow()
                    return true
                }
                return false
            }

            // For a blacklisted page, super is skipped, so its normal page-start handling does not
            // run.
            override fun onPageStartedCBL(view: WebView?, url: String?, favicon: Bitmap?, isBlackUrl: Boolean) {
                if (isBlackUrl) {
                    showBlackWindow()
                } else {
                    super.onPageStartedCBL(view, url, favicon, false)
                }
            }

            override fun onPageFinishedCBL(view: WebView?, url: String?) {
                super.onPageFinishedCBL(view, url)
                kWebLoading?.visibility = View.GONE
            }

            // The handler and error are not used here; the reaction is left to the closure object
            // built with this activity and shown through showAndBlock.
            override fun onReceivedSslErrorCBL(
                view: WebView?,
                handler: SslErrorHandler?,
                error: SslError?,
                resMap: HashMap<String, String>
            ) {
                KuDialogHelper.showAndBlock(
                    DialogMessage(R.string.new_web_view_ssl_error),
                    OnlineServiceActivityInitKWebViewOnReceivedSslErrorCBLClosure1x1(this@OnlineServiceActivityKt)
                )
            }

            override fun isUseTestHandshakeResult() = false
        }.client()

        kWebView.webChromeClient = object : WebChromeClient() {
            // The href of the focused link is read by sending a Message to requestFocusNodeHref
            // and reading its "url" key. Every branch returns true, telling the WebView the
            // new-window request was handled.
            override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
                val hrefMsg = view.handler.obtainMessage()
                view.requestFocusNodeHref(hrefMsg)
                val hrefUrl = hrefMsg.data.getString("url")
                Constant.LOGGER.debug("on create new window, url: {}", hrefUrl)
                if (hrefUrl != null) {
                    val uri = Uri.parse(hrefUrl)
                    // getBooleanQueryParameter treats a missing parameter as false and "false" or
                    // "0" as false, so a link with open=1 goes to an external viewer.
                    val open = uri.getBooleanQueryParameter("open", false)
                    if (open || isDocumentUrls(hrefUrl)) {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(hrefUrl))
                        startActivity(intent)
                    } else {
                        try {

                            // The old picture view is detached and cleared before a new one
                            // replaces it, so the overlay holds at most one picture WebView.
                            rlWebViewPictureContent.removeAllViews()
                            kWebViewPicture?.removeAllViews()
                            kWebViewPicture = KWebView(this@OnlineServiceActivityKt)
                            val headers: MutableMap<String, String?> = HashMap()
                            headers["referer"] = getUrlHost(hrefUrl)

                            setWebViewPictureSetting()
                            kWebViewPicture?.loadUrl(hrefUrl, headers)

                            rlWebViewPictureContent.addView(kWebViewPicture)
                            rlWebViewPicture.visibility = View.VISIBLE
                        } catch (e: Exception) {
                            Report.addApiFailureLog(hrefUrl, e)
                            Constant.LOGGER.warn("create new window get exception", e)
                        }
                    }
                } else {
                    // No href usually means the page opened a window from script; the new WebView
                    // is handed back through WebViewTransport, and sendToTarget lets the engine
                    // load the requested content into it.
                    try {

                        rlWebViewPictureContent.removeAllViews()
                        kWebViewPicture?.removeAllViews()
                        kWebViewPicture = KWebView(this@OnlineServiceActivityKt)

                        setWebViewPictureSetting()
                        // If resultMsg.obj is not a WebViewTransport, the cast throws and the
                        // catch below only logs the failure.
                        val transport = resultMsg.obj as WebView.WebViewTransport

                        transport.webView = kWebViewPicture
                        resultMsg.sendToTarget()

                        rlWebViewPictureContent.addView(kWebViewPicture)
                        rlWebViewPicture.visibility = View.VISIBLE
                    } catch (e: Exception) {
                        // hrefUrl is null on this branch, so the log records the text "null".
                        Report.addApiFailureLog(hrefUrl.toString(), e)
                        Constant.LOGGER.warn("create new window get exception", e)
                    }
                }
                return true
            }

            // Matches by suffix against the R.array.file_type entries, case-sensitively; a URL
            // with query parameters after the extension does not match.
            private fun isDocumentUrls(url: String): Boolean {
                val fileType =
                    AppApplication.applicationContext.resources.getStringArray(R.array.file_type)
                for (fType in fileType) {
                    if (url.endsWith(fType)) return true
                }
                return false
            }

            // A page calling window.close runs doOnBack, which closes the picture overlay first if
            // it is showing.
            override fun onCloseWindow(window: WebView) {
                super.onCloseWindow(window)
                doOnBack()
            }

            override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                return super.onConsoleMessage(consoleMessage)
            }

            //舊版 WebView 的選擇檔案入口
            override fun openFileChooser(uploadMessage: ValueCallback<Uri?>?, acceptType: String?, capture: String?) {
                // acceptType!! throws if the page supplies no accept type.
                webFileChooserHelper?.uploadMessage = uploadMessage
                webFileChooserHelper?.openImageChooser(getString(R.string.service_choose_file), acceptType!!)
            }

            // Returning true commits the app to delivering a result to filePathCallback through
            // the helper. A new Permission object replaces mPermission on each request, so later
            // results go to the latest one.
            override fun onShowFileChooser(
                webView: WebView,
                filePathCallback: ValueCallback<Array<Uri>>,
                fileChooserParams: FileChooserParams
            ): Boolean {
                Constant.LOGGER.error("acceptType:{}", *fileChooserParams.acceptTypes)
                webFileChooserHelper?.uploadMessageAboveL = filePathCallback
                isCaptureEnabled = fileChooserParams.isCaptureEnabled
                mPermission = Permission.Builder()
                    .with(this@OnlineServiceActivityKt)
                    .permissions(arrayOf(Manifest.permission.CAMERA))
                    .messages(arrayOf(R.string.ku_pms_camera_exp)).build()

                //需要拍照時先取得相機權限，否則直接開啟相簿
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isCaptureEnabled) {
                    if (mPermission != null) {
                        mPermission?.execute(OnlineServiceActivityInitKWebViewOnShowFileChooserClosure2x1(this@OnlineServiceActivityKt))
                    }
                } else {
                    // Without capture the camera permission is never asked for; the album opens
                    // filtered by the page's accept types.
                    webFileChooserHelper?.openAlbum(fileChooserParams.acceptTypes)
                }
                return true
            }
        }

        setDownloadListener(kWebView) //圖片下載
    }

    // 客服檔案上傳動作
    var webFileChooserHelper: WebFileChooserHelper? = null //處理文件選擇器事件
    /**
     * Set only in onShowFileChooser; onActivityResult and onRequestPermissionsResult forward to
     * it, and both null-check because it may never have been built.
     */
    private var mPermission: Permission? = null
    private var isCaptureEnabled = false

    /**
     * Only data URLs with a matching image prefix are handled; other downloads are ignored. The
     * data is decoded to a bitmap and written as JPEG into the app's external "Picture" folder. It
     * is then copied to DCIM through FileChooser.moveToTargetFolder, and a toast confirms success.
     * Any Throwable is logged and rethrown.
     */
    private fun setDownloadListener(webView: KWebView) {
        webView.setDownloadListener(DownloadListener { url, _, _, _, _ ->
            try {
                if (checkImgIsBase64Str(url)) {
                    val dirPublic =
                        AppApplication.getExternalFilesDirE(StorageDirectory)

                    val formatter = SimpleDateFormat("yyyy-MM-dd-HH-mm:ss", Locale.CHINA)
                    // The name is the formatted current time followed by ImgFileName, so two
                    // downloads within the same second get the same name.
                    val imgName = formatter.format(System.currentTimeMillis()) + ImgFileName
                    val imgFilePath = dirPublic + "/" + imgName

                    val bitmap = KResourceUtil.base64StrBitmap(url)
                    if (bitmap == null) {
                        Toast.makeText(this, getText(R.string.download_img_fail), Toast.LENGTH_LONG).show()
                        return@DownloadListener
                    }
                    saveToStorage(imgFilePath, bitmap)
                    val uri: Uri
                    if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
                        uri = Uri.parse(imgFilePath)
                    } else {
                        uri = FileProvider.getUriForFile(
                            this,
                            "com.obestseed.ku.id.fileprovider",
                            File(imgFilePath)
                        )
                    }
                    val type = Environment.DIRECTORY_DCIM
                    //使用Util将图片拷贝到公有目录
                    val isMoveSuccess = FileChooser.moveToTargetFolder(
                        this, uri, type,
                        imgName
                    )

                    if (isMoveSuccess) {
                        Toast.makeText(this, getText(R.string.dialog_share_download_sucess), Toast.LENGTH_LONG).show()
                    }
                }
            } catch (t: Throwable) {
                Constant.LOGGER.error("Download Image Error t:" + t.message)
                throw t
            }
        })
    }

    private val StorageDirectory = "Picture"
    private val ImgFileName = "id_Image.jpg"

    private fun checkImgIsBase64Str(url: String): Boolean {
        return url.startsWithE("data:image/png;base64,",
            "data:image/*;base64,", "data:image/jpg;base64,")
    }

    /**
     * Both sides are lowercased with the default locale before comparing, so any one matching
     * prefix returns true.
     */
    private fun String.startsWithE(vararg prefix: String): Boolean {
        val localLowercase = toLowerCaseE()
        for (item in prefix) {
            if (localLowercase.startsWith(item.toLowerCaseE())) return true
        }
        return false
    }

    private fun String.toLowerCaseE(locale: Locale = Locale.getDefault()): String {
        return lowercase(locale)
    }

    //將圖片存成 JPEG 檔
    private fun saveToStorage(path: String, downloadBm: Bitmap) {
        // Opening the stream is outside the try, so a bad path throws to the download listener's
        // catch. Compression errors are only logged, and flush and close always run.
        val file = FileOutputStream(path)
        try {
            downloadBm.compress(Bitmap.CompressFormat.JPEG, 100, file)
        } catch (e: Exception) {
            e.printStackTrace()
            Constant.LOGGER.info("saveToStorage Error :{}", e)
        } finally {
            file.flush()
            file.close()
        }
    }

    /**
     * Replaced by a new instance on every onCreateWindow; checkIsPicture only hides and clears it.
     */
    private var kWebViewPicture: KWebView? = null

    private fun getUrlHost(urlString: String): String? {
        val host: String?
        try {
            val url = Uri.parse(urlString)
            host = "https://" + url.host
            return host
        } catch (e: Exception) {
            e.printStackTrace()
            Constant.LOGGER.warn("Uri.parse Error:", e)
            return null
        }
    }

    override fun onResume() {
        super.onResume()
        val kuAppStateUtil = KuAppStateUtilKt.getInstance(this)
        // KTPK restarts on resume only when login is enabled and no auto-login is already running.
        if (Config.KU_LOGIN && !kuAppStateUtil.isDoAutoLogin.get()) {
            kuAppStateUtil.startKTPK()
        }
        CmdHelper.isNeedRedirect(null, true)
    }


    /**
     * Acts on whatever kWebViewPicture holds, so it must run after the new instance is assigned;
     * with null, run does nothing. The overlay view gets zoom, the same blacklist checks and no JS
     * bridge.
     */
    private fun setWebViewPictureSetting() {
        kWebViewPicture?.run {
            layoutParams = RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            initCustomizedSettings(this@OnlineServiceActivityKt, true, isSupportZoom = true)
            setDisplayZoomControls(false)

            webViewClient = object : KWebView.CheckBlackList(this) {
                override fun shouldOverrideUrlLoadingCBL(
                    view: WebView?,
                    url: String?,
                    isBlackUrl: Boolean
                ): Boolean {
                    if (isBlackUrl) {
                        showBlackWindow()
                        return true
                    }
                    return false
                }

                override fun shouldOverrideUrlLoadingCBL(
                    view: WebView?,
                    request: WebResourceRequest?,
                    isBlackUrl: Boolean
                ): Boolean {
                    if (isBlackUrl) {
                        showBlackWindow()
                        return true
                    }
                    return false
                }

                override fun onPageStartedCBL(view: WebView?, url: String?, favicon: Bitmap?, isBlackUrl: Boolean) {
                    if (isBlackUrl) {
                        showBlackWindow()
                    } else {
                        super.onPageStartedCBL(view, url, favicon, false)
                    }
                }

                override fun onPageFinishedCBL(view: WebView?, url: String?) {
                    super.onPageFinishedCBL(view, url)
                    // An initial scale of 1 percent makes the picture page start fully zoomed out.
                    setInitialScale(1)
                }
            }.client()

            webChromeClient = WebChromeClient()
            scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            this.setPadding(0, 0, 0, 0)
        }
    }

    /**
     * When the overlay is visible, it stops loading, clears and hides it and returns true, so the
     * caller treats the back action as consumed.
     */
    private fun checkIsPicture(): Boolean {
        return if (rlWebViewPicture.visibility == View.VISIBLE) {
            kWebViewPicture?.stopLoading()
            kWebViewPicture?.removeAllViews()
            rlWebViewPicture.visibility = View.GONE
            true
        } else {
            false
        }
    }

    private val rlWebViewPicture: LinearLayout by R.id.rlWebViewPicture.findViewA()
    private val rlWebViewPictureContent: RelativeLayout by R.id.rlWebViewPictureContent.findViewA()

    /**
     * super is not called, so the system back key never finishes the activity directly; every
     * press goes through showLeftDialog.
     */
    override fun onBackPressed() {
        showLeftDialog()
    }

    /**
     * Priority is: close the picture overlay, then go back in history, then tell the page to stop
     * the connection and finish. Called from showLeftDialog, the confirm dialog and onCloseWindow.
     */
    private fun doOnBack() {
        if (checkIsPicture()) {
            return
        }
        if (kWebView.canGoBack()) {
            kWebView.goBack()
        } else {
            finishService()
            finish()
        }
    }


    //客服上傳檔案
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // FILE_CHOOSER_RESULT_CODE is routed to the file chooser helper. All other results go to the
        // permission flow started in onShowFileChooser.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            webFileChooserHelper?.onActivityResult(requestCode, resultCode, data)
        } else {
            mPermission?.handlerResult(requestCode, resultCode, data)
        }
    }

    //客服拍照
    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        mPermission?.handlerResult(requestCode, permissions, grantResults)
    }

    /**
     * 通知客服頁面停止連線
     */
    private fun finishService() {
        // The page receives an Action message through window.postMessage; no result callback is
        // passed.
        kWebView.evaluateJavascriptCompat("javascript:postMessage({\"Action\": \"stopConnection\"}, \"*\");", null)
    }

    /**
     * 通知客服頁面離開掃碼聊天
     */
    fun leaveDeviceInfo() {
        // Only posts the message; isEnterDeviceInfo stays set until the page calls
        // EnterDeviceInfo(false), so each back press until then posts it again.
        kWebView.evaluateJavascriptCompat("javascript:postMessage({\"Action\": \"LeaveDeviceInfo\"}, \"*\");", null)
    }

    override fun onDestroy() {
        super.onDestroy()
        confirmDialog?.dismiss()
    }

    /**
     * The floating exit button follows the same path as the back key.
     */
    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnFloatExit -> showLeftDialog()
        }
    }

    /**
     * Every touch goes to the gesture detector before normal dispatch, and the detector's result
     * is ignored, so the WebView still receives all events.
     */
    override fun dispatchTouchEvent(event: MotionEvent): Boolean {
        gestureDetectorCompat?.onTouchEvent(event)
        return super.dispatchTouchEvent(event)
    }

    /**
     * Only onFling acts; the other gesture callbacks return false or do nothing.
     */
    override fun onDown(motionEvent: MotionEvent): Boolean {
        return false
    }

    override fun onShowPress(motionEvent: MotionEvent) {}
    override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
        return false
    }

    override fun onScroll(
        motionEvent: MotionEvent,
        motionEvent1: MotionEvent,
        v: Float,
        v1: Float
    ): Boolean {
        return false
    }

    override fun onLongPress(motionEvent: MotionEvent) {}

    override fun onFling(motionEvent: MotionEvent, motionEvent1: MotionEvent, v: Float, v1: Float): Boolean {
        try {
            Constant.LOGGER.error("fling e1.getX=" + motionEvent.x)
            // Values are in pixels. A fling that starts at x=50 and ends at x=200 gives
            // 50-200=-150, below -120; with under 80 of vertical drift it counts as a back swipe.
            if (motionEvent.x < 80f && motionEvent.x - motionEvent1.x < -120f && abs(motionEvent.y - motionEvent1.y) < 80f) {
                // On IndexFragmentKt the swipe is still consumed but triggers nothing.
                if (currentFragment !is IndexFragmentKt) {
                    flingRight()
                }
                return true
            }
            // A leftward fling of more than 120 with little vertical movement is consumed without
            // any action.
            if (motionEvent.x - motionEvent1.x > 120f && abs(motionEvent.y - motionEvent1.y) < 80f) {
                return true
            }
        } catch (ignored: Exception) {
        }
        return false
    }

    fun flingRight() {
        Constant.LOGGER.error("flingRight")
        onBackPressed()
    }

    /**
     * Posted to the UI thread; it only sets the result and does not finish the screen. Both extras
     * are null when resp or its error is null.
     */
    public override fun updateTokenFail(resp: ErrorResp?) {
        runOnUiThread {
            if (!isFinishing && !isDestroyed) {
                val intent = Intent()
                intent.putExtra("TokenFailCode", resp?.error?.code)
                intent.putExtra("TokenFailMessage", resp?.error?.message)
                setResult(RESULT_OK, intent)
            }
        }
    }

    override fun checkOnBackgroundTime() {
        // Runs only while login is enabled, no logout is in progress and the activity is alive.
        // onBackgroundTime chooses between starting auto-login and restarting the background check
        // with KTPK.
        if (Config.KU_LOGIN && !isLogOutFlag && !isFinishing && !isDestroyed) {
            val kuAppStateUtil = KuAppStateUtilKt.getInstance(this)
            if (kuAppStateUtil.onBackgroundTime("OnlineServiceActivity")) {
                kuAppStateUtil.startAutoLogin()
            } else {
                kuAppStateUtil.startBackgroundCheck()
                kuAppStateUtil.startKTPK()
            }
        }
    }

    /**
     * 按back時依目前客服頁面的狀態決定要通知客服、關閉圖片視窗、跳出確認Dialog或返回
     */
    fun showLeftDialog() {
        if (isEnterDeviceInfo) { //掃碼聊天頁面按返回時先通知斷開
            leaveDeviceInfo()
            return
        }
        // The scan-chat notice takes priority over the overlay; closing the overlay happens before
        // any queue confirmation.
        if (checkIsPicture()) {
            return
        }
        // The bridge only ever sets this flag to true, so once the page has reported the queue
        // page, back presses that reach here always ask for confirmation.
        if (isEnterQueuePage) { //排隊頁面按返回時跳出確認離開的Dialog
            confirmDialog?.show()
            return
        }
        doOnBack()
    }

    /**
     * These app-state callbacks are left empty, so this screen shows no mask and does nothing on
     * success.
     */
    override fun showAppStateEventLoadingMask() {
    }

    override fun hideAppStateEventLoadingMask() {
    }

    override fun success() {
    }

    /**
     * 提供給客服網頁呼叫的 JS 介面
     */
    private inner class JSObj {
        @JavascriptInterface
        fun GetLogInfo(realName: String) {
            Constant.LOGGER.debug("GetLogInfo#1 realName:{}", realName)
            MxSharedPreferences.putSpString(AppApplication.applicationContext, Key.CustomerServiceId.toString(), realName)
            CrashHandlerKt.writeMemberErrorLog()
        }

        @JavascriptInterface
        fun GetLogInfo() {
            Constant.LOGGER.debug("GetLogInfo#2")
            CrashHandlerKt.writeMemberErrorLog()
        }

        @JavascriptInterface
        fun EnterQueuePage() {
            Constant.LOGGER.debug("EnterQueuePage")
            isEnterQueuePage = true
        }

        @JavascriptInterface
        fun EnterDeviceInfo(isInto: Boolean) {
            Constant.LOGGER.debug("EnterDeviceInfo isInto:" + isInto)
            isEnterDeviceInfo = isInto
        }
    }
}
