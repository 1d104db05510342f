/*
 * Hosts a customer-service web page in a KWebView and connects it to native features. The page URL
 * is built from the first argument string. Pop-up windows open in a second overlay WebView. Page
 * script calls back through the "JBS" object to set queue and device-info flags. File picks go
 * through WebFileChooserHelper, with a camera permission step first when capture is requested.
 * Base64 image downloads are saved and copied into DCIM. Back handling is layered: close the
 * overlay, then go back in WebView history, then tell the page to stop and pop the back stack.
 */
package net.ku.ku.activity.maintain

import android.Manifest.permission.CAMERA
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.content.FileProvider
import androidx.fragment.app.FragmentManager

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.HashMap
import java.util.Locale

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.base.BaseFragment
import net.ku.ku.base.CrashHandlerKt
import net.ku.ku.dialog.ConfirmDialog
import net.ku.ku.dialog.SimpleMessageDialog
import net.ku.ku.module.common.appstate.FragmentPresenter
import net.ku.ku.module.common.fileData.FILE_CHOOSER_RESULT_CODE
import net.ku.ku.module.common.fileData.FileChooser
import net.ku.ku.module.common.fileData.WebFileChooserHelper
import net.ku.ku.module.common.util.exts.addJsInterface
import net.ku.ku.util.CmdHelper
import net.ku.ku.util.DialogMessage
import net.ku.ku.util.KResourceUtil
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.KuDragFloatButton
import net.ku.ku.util.MxSharedPreferences
import net.ku.ku.util.Report
import net.ku.ku.util.permission.Permission
import net.ku.ku.util.webview.KWebView
import net.ku.ku.value.Constant.LOGGER
import net.ku.ku.value.Key

class CustomerFragmentKt : BaseFragment(), View.OnClickListener {

    /**
     * Argument strings from newInstance; only index 0 is read, as the host of the service URL.
     */
    private var msg: Array<String>? = null
    /**
     * Set on each onShowFileChooser call and decides whether the camera permission flow runs
     * before choosing.
     */
    private var isCaptureEnabled: Boolean = false
    /**
     * Captured in onAttach and used only by doOnBack to pop the back stack.
     */
    private var fm: FragmentManager? = null
    private var kWebView: KWebView? = null
    /**
     * Overlay WebView for pop-up windows; a fresh instance replaces it on each onCreateWindow, and
     * checkIsPicture only hides it.
     */
    private var kWebViewPicture: KWebView? = null
    private var rlWebViewPictureContent: RelativeLayout? = null
    private var rlWebViewPicture: LinearLayout? = null
    private var btnFloatExit: KuDragFloatButton? = null
    /**
     * Created in onActivityCreated when both activity and context exist; until then the safe calls
     * in the chooser hooks do nothing.
     */
    internal var webFileChooserHelper: WebFileChooserHelper? = null
    /**
     * Built only when leaving from the queue page, and dismissed in onDestroy.
     */
    private var confirmDialog: ConfirmDialog? = null
    /**
     * Both flags are written from page script through JSObj and read by showLeftDialog to pick the
     * exit path.
     */
    private var isEnterQueuePage = false
    private var isEnterDeviceInfo = false

    /**
     * Rebuilt on every onShowFileChooser; activity and permission results are forwarded to
     * whichever instance is current.
     */
    private var mPermission: Permission? = null
    private val fragmentPresenterDelegates = initLifecycleDelegates()

    private val jsObj = JSObj()
    /**
     * Subfolder passed to getExternalFilesDirE; ImgFileName is the suffix of every saved image
     * name.
     */
    private val StorageDirectory = "Picture"
    private val ImgFileName = "id_Image.jpg"

    override fun getFragmentPresenterDelegates(): Array<FragmentPresenter<*>> {
        return fragmentPresenterDelegates
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without arguments msg stays null.
        arguments?.let {
            msg = it.getStringArray(Key.CustomerServiceUrl.toString())
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val root = inflater.inflate(R.layout.fragment_customer, container, false)
        initView(root)
        return root
    }

    private fun initView(root: View) {
        kWebView = root.findViewById(R.id.kWebView)
        rlWebViewPictureContent = root.findViewById(R.id.rlWebViewPictureContent)
        rlWebViewPicture = root.findViewById(R.id.rlWebViewPicture)
        btnFloatExit = root.findViewById(R.id.btnFloatExit)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        btnFloatExit?.setOnClickListener(this)
        initKWebView()

        val uri: Uri.Builder = Uri.Builder()
            .scheme("https")
            .authority((msg?.get(0) ?: "")).appendQueryParameter("ku", System.currentTimeMillis().toString())
            .appendQueryParameter("token", "")
            .appendQueryParameter("refer", "")
            .appendQueryParameter("d", "app")
        kWebView?.loadUrl(uri.build().toString())
        // The helper needs both the fragment and a context; if context is null, the inner return
        // leaves the helper null.
        activity?.let {
            context?.let { webFileChooserHelper = WebFileChooserHelper(this, it) } ?: return@let
        }
    }

    private fun initKWebView() {
        kWebView?.let {
            // Registered before the loadUrl in onActivityCreated, so the first page already sees
            // JSObj under the name JBS.
            it.addJsInterface(jsObj, "JBS")
            context?.let { context ->
                it.initCustomizedSettings(context, true, StringBuilder(AppApplication.USERAGENT).append(" KUAPP/AndroidOS").append(Build.VERSION.RELEASE).toString(), false)
                // Each navigation hook checks the blacklist verdict: a blacklisted URL shows the
                // blocking dialog and is either cancelled (returns true) or skips page-start
                // handling, while any other URL continues normally.
                val checkBlackList = object : KWebView.CheckBlackList(it) {
                    override fun shouldOverrideUrlLoadingCBL(view: WebView?, url: String?, isBlackUrl: Boolean): Boolean {
                        if (isBlackUrl) {
                            showBlackWindow()
                            return true
                        }
                        return false
                    }

                    override fun shouldOverrideUrlLoadingCBL(view: WebView?, request: WebResourceRequest?, isBlackUrl: Boolean): Boolean {
                        if (isBlackUrl) {
                            showBlackWindow()
                            return true
                        }
                        return false
                    }

                    override fun onPageStartedCBL(view: WebView?, url: String?, favicon: Bitmap?, isBlackUrl: Boolean) {
                        if (isBlackUrl) {
                            showBlackWindow()
                            return
                        }
                        super.onPageStartedCBL(view, url, favicon, false)
                    }

                    // The handler is neither proceeded nor cancelled here; a blocking dialog is
                    // shown, and its follow-up is given to the closure holding this fragment.
                    override fun onReceivedSslErrorCBL(view: WebView?, handler: SslErrorHandler?, error: SslError?, resMap: HashMap<String, String>) {
                        KuDialogHelper.showAndBlock(
                            DialogMessage(R.string.new_web_view_ssl_error),
                            CustomerFragmentInitKWebViewOnReceivedSslErrorCBLClosure1x1x1(this@CustomerFragmentKt)
                        )
                    }
                }
                it.webViewClient = checkBlackList.client()
                it.webChromeClient = object : WebChromeClient() {

                    //Create a new window
                    override fun onCreateWindow(view: WebView, isDialog: Boolean, isUserGesture: Boolean, resultMsg: Message): Boolean {
                        // Asks the WebView for the href of the focused link; the result is read
                        // from the message's data bundle under "url".
                        val href = view.handler.obtainMessage()
                        view.requestFocusNodeHref(href)
                        val url: String? = href.data.getString("url")
                        LOGGER.debug("on create new window, url: {}", url)

                        if (url != null) {
                            val uri: Uri = Uri.parse(url)
                            // A link with open=true, or one ending in a suffix from
                            // R.array.file_type, goes to an external app through ACTION_VIEW; any
                            // other link loads in the overlay.
                            val open = uri.getBooleanQueryParameter("open", false)
                            if (open || isDocumentUrls(url)) {
                                startActivity(Intent(Intent.ACTION_VIEW, uri))
                            } else {
                                try {
                                    // The old overlay is cleared before a fresh KWebView replaces
                                    // it, so only one pop-up is shown at a time.
                                    rlWebViewPictureContent?.removeAllViews()
                                    kWebViewPicture?.removeAllViews()
                                    context ?: return false
                                    kWebViewPicture = KWebView(context!!)

                                    val headers = HashMap<String, String?>()
                                    headers["referer"] = getUrlHost(url)
                                    setWebViewPictureSetting()
                                    kWebViewPicture?.loadUrl(url, headers)
                                    rlWebViewPictureContent?.addView(kWebViewPicture)
                                    rlWebViewPicture?.visibility = View.VISIBLE
                                } catch (e: Exception) {
                                    Report.addApiFailureLog(url, e)
                                    LOGGER.warn("create new window get exception", e)
                                }
                            }
                        } else {
                            // Without an href, the new WebView is handed back through the
                            // WebViewTransport in resultMsg, and the engine fills it with the
                            // pop-up content.
                            try {
                                rlWebViewPictureContent?.removeAllViews()
                                kWebViewPicture?.removeAllViews()
                                context ?: return false
                                kWebViewPicture = KWebView(context!!)
                                setWebViewPictureSetting()

                                val webViewTransport: WebView.WebViewTransport = resultMsg.obj as WebView.WebViewTransport
                                webViewTransport.webView = kWebViewPicture
                                resultMsg.sendToTarget()

                                rlWebViewPictureContent?.addView(kWebViewPicture)
                                rlWebViewPicture?.visibility = View.VISIBLE

                            } catch (e: Exception) {
                                Report.addApiFailureLog("url is null", e)
                                LOGGER.warn("create new window get exception", e)
                            }
                        }
                        // Returns true whenever a url was found or the transport path ran, even if
                        // an exception was only logged; it returns false only when context is
                        // null.
                        return true
                    }

                    // Returns null if parsing throws, and the header then carries a null value.
                    private fun getUrlHost(url: String): String? {
                        return try {
                            val uri: Uri = Uri.parse(url)
                            "https://${uri.host}"
                        } catch (e: Exception) {
                            e.printStackTrace()
                            LOGGER.warn("Uri.parse Error:", e)
                            null
                        }
                    }

                    // Matches only when the whole URL string ends with an entry, so a query string
                    // after the extension prevents a match.
                    private fun isDocumentUrls(url: String): Boolean {
                        val fileTypeArray = AppApplication.applicationContext.resources.getStringArray(
                            R.array.file_type
                        )
                        for (fileType in fileTypeArray) {
                            if (url.endsWith(fileType)) {
                                return true
                            }
                        }

                        return false
                    }

                    // A script-closed pop-up is treated like a back press, which hides the overlay
                    // if it is visible.
                    override fun onCloseWindow(window: WebView) {
                        super.onCloseWindow(window)
                        doOnBackPressed()
                    }

                    override fun onConsoleMessage(consoleMessage: ConsoleMessage): Boolean {
                        return super.onConsoleMessage(consoleMessage)
                    }

                    // The legacy file-chooser hook of older WebViews.
                    override fun openFileChooser(uploadMsg: ValueCallback<Uri?>?, acceptType: String?, capture: String?) {
                        // Stores the callback so the helper can answer it after the picker
                        // returns.
                        webFileChooserHelper?.uploadMessage = uploadMsg
                        webFileChooserHelper?.openImageChooser(AppApplication.applicationContext.getString(R.string.service_choose_file), acceptType!!)
                    }

                    override fun onShowFileChooser(webView: WebView, filePathCallback: ValueCallback<Array<Uri>>, fileChooserParams: WebChromeClient.FileChooserParams): Boolean {
                        LOGGER.error("acceptType:{}", *fileChooserParams.acceptTypes)
                        context ?: return false
                        // The callback is parked on the helper before any UI opens, so the
                        // helper's onActivityResult, forwarded from this fragment, can deliver the
                        // picked URIs.
                        webFileChooserHelper?.uploadMessageAboveL = filePathCallback
                        isCaptureEnabled = fileChooserParams.isCaptureEnabled

                        mPermission = Permission.Builder()
                            .with(this@CustomerFragmentKt, context!!)
                            .permissions(arrayOf(CAMERA))
                            .messages(arrayOf(R.string.ku_pms_camera_exp))
                            .build()

                        // Capture requests first go through the CAMERA permission via the closure;
                        // otherwise the album opens directly with the page's accept types.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && isCaptureEnabled) {
                            mPermission?.execute(CustomerFragmentInitKWebViewOnShowFileChooserClosure1x2x1x1(this@CustomerFragmentKt))
                        } else {
                            webFileChooserHelper?.openAlbum(fileChooserParams.acceptTypes)
                        }
                        // True promises that the callback will be answered later by the helper;
                        // the earlier null-context return gives false instead.
                        return true
                    }
                }
                setDownloadListener(it)
            }
        }
    }

    private fun setDownloadListener(webView: KWebView) {
        // Only data URLs with a png, jpg or wildcard image base64 prefix are handled; any other
        // download is ignored. The image is decoded, written as JPEG under the app's external
        // Picture folder, then copied into DCIM.
        webView.setDownloadListener { imgData, mediaType, contentDisposition, mimetype, contentLength ->
            try {
                //Download Img => Base64 Str
                if (checkImgIsBase64Str(imgData)) {
                    val context = webView.context ?: return@setDownloadListener
                    val targetFileName = AppApplication.getExternalFilesDirE(StorageDirectory)
                    // The name is a formatted timestamp followed by "id_Image.jpg".
                    val fileName = SimpleDateFormat("yyyy-MM-dd-HH-mm:ss", Locale.CHINA).format(System.currentTimeMillis()) + ImgFileName
                    val imageFilePath = "$targetFileName/$fileName"
                    val downloadBm = KResourceUtil.base64StrBitmap(imgData)
                    // Decoding failure shows a toast and stops before anything is written.
                    if (downloadBm == null) {
                        Toast.makeText(context, getText(R.string.download_img_fail), Toast.LENGTH_LONG).show()
                        return@setDownloadListener
                    }
                    saveToStorage(imageFilePath, downloadBm)

                    // Below API 24 the plain path is parsed; from API 24 on a FileProvider content
                    // URI is built for the same file.
                    val targetUri: Uri = if (Build.VERSION_CODES.N > Build.VERSION.SDK_INT) {
                        Uri.parse(imageFilePath)
                    } else {
                        FileProvider.getUriForFile(context, "com.obestseed.ku.id.fileprovider", File(imageFilePath))
                    }
                    val saveDiskToSaveGallery = FileChooser.moveToTargetFolder(context, targetUri, Environment.DIRECTORY_DCIM, fileName)
                    // A toast is shown only when the copy reports success; failure stays silent.
                    if (saveDiskToSaveGallery) {
                        Toast.makeText(context, getText(R.string.dialog_share_download_sucess), Toast.LENGTH_LONG).show()
                    }
                }
            } catch (t: Throwable) {
                // Logs and rethrows, so any failure still leaves the listener.
                LOGGER.error("Download Image Error t:" + t.message)
                throw t
            }
        }
    }

    private fun checkImgIsBase64Str(imgData: String): Boolean {
        // The check is case-insensitive through startsWithE, so "DATA:IMAGE/PNG;BASE64," also
        // matches.
        return imgData.startsWithE("data:image/png;base64,", "data:image/*;base64,", "data:image/jpg;base64,")
    }

    // Case-insensitive prefix check
    private fun String.startsWithE(vararg prefix: String): Boolean {
        // Both sides are lowercased with the same default locale before comparing.
        val lower = toLowerCaseE()
        for (item in prefix) {
            if (lower.startsWith(item.toLowerCaseE())) {
                return true
            }
        }
        return false
    }

    private fun String.toLowerCaseE(locale: Locale = Locale.getDefault()): String {
        return lowercase(locale)
    }

    private fun saveToStorage(path: String, downloadBm: Bitmap) {
        // The constructor throws on an unwritable path before the try, so the caller's catch sees
        // that error.
        val fos = FileOutputStream(path)
        try {
            // Quality 100; the finally block flushes and closes the stream even if compress
            // throws.
            downloadBm.compress(Bitmap.CompressFormat.JPEG, 100, fos)
        } catch (e: Exception) {
            e.printStackTrace()
            LOGGER.info("saveToStorage Error :{}", e)
        } finally {
            fos.flush()
            fos.close()
        }
    }

    private fun showBlackWindow() {
        // Dismissing the dialog acts as a back press: it closes the overlay or steps back in
        // history.
        KuDialogHelper.showAndBlock(
            DialogMessage(R.string.new_web_view_is_black_domain)
        ) { activity ->
            SimpleMessageDialog(activity).apply {
                setListener {
                    doOnBackPressed()
                }
            }
        }
    }

    private fun setWebViewPictureSetting() {
        // The overlay fills its parent, uses the default user agent (null), hides zoom controls
        // and applies the same blacklist rules as the main WebView.
        kWebViewPicture?.let {
            it.layoutParams = RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT)
            context ?: return
            it.initCustomizedSettings(context!!, true, null, true)
            it.setDisplayZoomControls(false)
            val checkBlackList = object : KWebView.CheckBlackList(it) {
                override fun shouldOverrideUrlLoadingCBL(view: WebView?, url: String?, isBlackUrl: Boolean): Boolean {
                    if (isBlackUrl) {
                        showBlackWindow()
                        return true
                    }
                    return false
                }

                override fun shouldOverrideUrlLoadingCBL(view: WebView?, request: WebResourceRequest?, isBlackUrl: Boolean): Boolean {
                    if (isBlackUrl) {
                        showBlackWindow()
                        return true
                    }
                    return false
                }

                override fun onPageStartedCBL(view: WebView?, url: String?, favicon: Bitmap?, isBlackUrl: Boolean) {
                    if (isBlackUrl) {
                        showBlackWindow()
                        return
                    }
                    super.onPageStartedCBL(view, url, favicon, false)
                }

                override fun onPageFinishedCBL(view: WebView?, url: String?) {
                    super.onPageFinishedCBL(view, url)
                    // Resets the initial scale to 1 after every finished page.
                    it.setInitialScale(1)
                }
            }
            it.webViewClient = checkBlackList.client()
            it.webChromeClient = WebChromeClient()
            it.scrollBarStyle = View.SCROLLBARS_OUTSIDE_OVERLAY
            it.setPadding(0, 0, 0, 0)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        confirmDialog?.dismiss()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        fm = fragmentManager
    }

    override fun onResume() {
        super.onResume()
        CmdHelper.isNeedRedirect(null, true)
    }

    override fun onClick(v: View) {
        // The exit button runs the exit checks in showLeftDialog, with doOnBackPressed as the
        // final step.
        if (v.id == R.id.btnFloatExit) {
            showLeftDialog {
                doOnBackPressed()
            }
        }
    }

    fun showLeftDialog(runDone: () -> Unit) {
        // The order matters. On the device-info screen the page is asked to leave it and runDone
        // is skipped. A visible overlay is only closed. On the queue page a confirmation must be
        // accepted first. Otherwise runDone runs at once.
        if (isEnterDeviceInfo) {
            leaveDeviceInfo()
        } else if (checkIsPicture()) {
            return
        } else if (isEnterQueuePage) {
            confirmDialog = ConfirmDialog(context, getString(R.string.dialog_check_exit_for_maintain)) {
                confirmDialog?.dismiss()
                runDone()
            }
            confirmDialog!!.show()
        } else {
            runDone()
        }
    }

    fun doOnBackPressed() {
        // Back handling has three tiers: close the overlay, else go back in WebView history, else
        // leave the fragment.
        if (checkIsPicture()) {
            return
        } else {
            kWebView?.let {
                if (it.canGoBack()) {
                    it.goBack()
                    return
                }
            }
        }

        doOnBack()
    }

    private fun checkIsPicture(): Boolean {
        // Acts as both a test and an action: returns true only after hiding a visible overlay,
        // whose WebView is kept until the next onCreateWindow replaces it.
        if (rlWebViewPicture != null && rlWebViewPicture!!.visibility == View.VISIBLE) {
            kWebViewPicture?.stopLoading()
            kWebViewPicture?.removeAllViews()
            rlWebViewPicture!!.visibility = View.GONE
            return true
        }
        return false
    }

    fun doOnBack() {
        // The page is told to stop before the fragment is popped; popBackStackImmediate(null, 0)
        // pops only the top entry.
        finishService()
        fm?.popBackStackImmediate(null, 0)
    }

    private fun finishService() {
        // Sends the action object to the page's own window through postMessage with target origin
        // "*".
        kWebView?.evaluateJavascriptCompat("javascript:postMessage({\"Action\": \"stopConnection\"}, \"*\");", null)
    }

    fun leaveDeviceInfo() {
        // Uses the same postMessage channel, with the "LeaveDeviceInfo" action.
        kWebView?.evaluateJavascriptCompat("javascript:postMessage({\"Action\": \"LeaveDeviceInfo\"}, \"*\");", null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // FILE_CHOOSER_RESULT_CODE is the file chooser's request code. Every other result goes to the permission
        // helper.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            webFileChooserHelper?.onActivityResult(requestCode, resultCode, data)
        } else {
            mPermission?.handlerResult(requestCode, resultCode, data)
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Before the first file chooser mPermission is null, and the results are dropped.
        mPermission?.handlerResult(requestCode, permissions, grantResults)
    }

    /**
     * Page script calls these methods through the JBS name; WebView runs JavascriptInterface
     * methods on a background thread, not the main thread.
     */
    private inner class JSObj {
        @JavascriptInterface
        fun GetLogInfo(realName: String?) {
            LOGGER.debug("GetLogInfo#1 realName:{}", realName)
            // This overload stores the given name under CustomerServiceId before writing the error
            // log; the no-argument overload only writes the log.
            MxSharedPreferences.putSpString(AppApplication.applicationContext, Key.CustomerServiceId.toString(), realName)
            CrashHandlerKt.writeMemberErrorLog()
        }

        @JavascriptInterface
        fun GetLogInfo() {
            LOGGER.debug("GetLogInfo#2")
            CrashHandlerKt.writeMemberErrorLog()
        }

        @JavascriptInterface
        fun EnterQueuePage() {
            LOGGER.debug("EnterQueuePage")
            isEnterQueuePage = true
        }

        @JavascriptInterface
        fun EnterDeviceInfo(isInto: Boolean) {
            LOGGER.debug("EnterDeviceInfo isInto:$isInto")
            // The page sets the flag both ways, so entering and leaving device info are each
            // reported.
            isEnterDeviceInfo = isInto
        }
    }

    companion object {
        @JvmStatic
        fun newInstance(msg: Array<String>): CustomerFragmentKt {
            // The strings are stored under the CustomerServiceUrl key, which onCreate reads back
            // into msg.
            return CustomerFragmentKt().apply {
                arguments = Bundle().apply {
                    putStringArray(Key.CustomerServiceUrl.toString(), msg)
                }
            }
        }
    }
}
