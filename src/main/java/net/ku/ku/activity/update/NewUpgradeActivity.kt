/*
 * Drives an in-app update from a validated ReleaseInfo to the system package installer, and falls
 * back to a browser download when something goes wrong. Control runs onCreate, then the storage
 * permission, the network check and a speed test that picks a base URL, then the download and its
 * MD5 check. In mode 1 the download is a zip that is patched against the installed APK; in mode 2
 * it is the APK itself. Three shared flags (visibility, updatable, installable) gate installation,
 * so it starts only while the activity is resumed, once a file is ready, and only once.
 */
package net.ku.ku.activity.update

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.StatFs
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.FileProvider
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import java.io.File
import java.util.Locale
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.bean.ReleaseInfo
import net.ku.ku.data.bean.UpgradeMD5
import net.ku.ku.module.common.bsdiff.MxPatch
import net.ku.ku.service.newrs.KURs
import net.ku.ku.util.BuildVariantsUtil
import net.ku.ku.util.KGsonUtil
import net.ku.ku.util.KuAppStateUtilKt
import net.ku.ku.util.KuConfigurationWrapper
import net.ku.ku.util.KuNetworkUtil
import net.ku.ku.util.KuRegexUtil
import net.ku.ku.util.MD5
import net.ku.ku.util.MxIOKt
import net.ku.ku.util.NetworkStatus
import net.ku.ku.util.Report
import net.ku.ku.util.download.DownloadHelper
import net.ku.ku.util.fortify.Fortify
import net.ku.ku.util.permission.Permission
import net.ku.ku.util.speed.SpeedHelper
import net.ku.ku.util.speed.SpeedTask
import net.ku.ku.value.Config
import net.ku.ku.value.Constant
import net.ku.ku.value.Key
import net.lingala.zip4j.ZipFile

class NewUpgradeActivity : AppCompatActivity() {
    /**
     * Assigned in onCreate only after mode, path and captcha pass validation; captcha is later
     * used as the expected MD5 of the downloaded file.
     */
    lateinit var releaseInfo: ReleaseInfo
    /**
     * Holds a dialog whose show() threw, so onResume can try again; showBySafe resets it to null
     * after a successful show.
     */
    private var alertDialog: AlertDialog? = null
    private val sh = SpeedHelper.getInstance(AppApplication.applicationContext)
    /**
     * True between onResume and onPause; install is skipped while false and retried from onResume.
     */
    private var visibility = true
    private var permission: Permission? = null
    /**
     * Download and extraction directory; a fixed path is used when getExternalFilesDir returns
     * null.
     */
    private val storagePath =
        AppApplication.applicationContext.getExternalFilesDir(Key.DownloadPatchDir.toString())
            ?.absolutePath
            ?: "/storage/emulated/0/Android/data/com.obestseed.ku.id/files/${Key.DownloadPatchDir}"
    private var mKURs: KURs? = null
    private var pbDownload: ProgressBar? = null
    private var tvDownload: TextView? = null
    /**
     * Set either by a mode-2 download or by a successful merge, always before updatable becomes
     * true.
     */
    private lateinit var apk: File
    private var updatable = false
    /**
     * Cleared on the first install attempt so the installer is launched at most once per activity
     * instance.
     */
    private var installable = true

    override fun attachBaseContext(newBase: Context?) {
        super.attachBaseContext(KuConfigurationWrapper.wrapFontScale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Constant.LOGGER.info("NewUpgradeActivity onCreate")
        setContentView(R.layout.activity_upgrade)
        pbDownload = findViewById(R.id.pbDownload)
        tvDownload = findViewById(R.id.tvDownload)
        mKURs = KURs.getInstance(applicationContext)
        // Any failure here, including a missing extra, mode outside 1..2, or an empty path or
        // captcha, is logged and reported, and the flow switches to webDownload; the early return
        // skips the permission request and leaves releaseInfo unassigned.
        val releaseInfo: ReleaseInfo = try {
            val releaseInfo1 = intent.getParcelableExtra<ReleaseInfo>(Key.ReleaseInfo.toString())
                ?: throw RuntimeException("releaseInfo is null")
            if (
                releaseInfo1.mode !in 1..2 ||
                releaseInfo1.path.isEmpty() ||
                releaseInfo1.captcha.isEmpty()
            ) {
                throw RuntimeException(
                    "mode=${releaseInfo1.mode} " +
                            "path=${releaseInfo1.path} captcha=${releaseInfo1.captcha}",
                )
            }
            releaseInfo1
        } catch (t: Throwable) {
            Constant.LOGGER.error("NewUpgradeActivity onCreate t:${t.message}")
            Report.addApiFailureLog("NewUpgradeActivity onCreate error.", t.message)
            webDownload()
            return
        }
        this.releaseInfo = releaseInfo
        checkPermission()
    }

    /**
     * The Permission object is built once and reused, because the Retry dialog calls this method
     * again; granting continues to checkNetwork, refusing leaves the screen.
     */
    private fun checkPermission() {
        if (permission == null) {
            permission = Permission.Builder().with(this).permissions(
                arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            ).messages(
                arrayOf(R.string.ku_pms_storage_exp)
            ).build()
        }
        permission?.execute(object : Permission.PermissionListener {
            override fun onGranted() {
                checkNetwork()
            }

            override fun onRefused() {
                onBackPressed()
            }
        })
    }

    override fun onResume() {
        super.onResume()
        Constant.LOGGER.info("NewUpgradeActivity onResume")
        visibility = true
        // A dialog that failed to show earlier is re-shown first; otherwise a pending install gets
        // another chance, for example when the download finished while the activity was paused.
        if (alertDialog != null) {
            alertDialog!!.showBySafe()
        } else {
            checkDeviceIsNeedCloseNet()
        }
    }

    override fun onPause() {
        super.onPause()
        Constant.LOGGER.info("NewUpgradeActivity onPause")
        visibility = false
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards the result to the permission helper, which may be waiting on a settings screen.
        permission?.handlerResult(requestCode, resultCode, data)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        Constant.LOGGER.debug("NewUpgradeActivity onBackPressed")
        // Stops the KURs instance and resets the shared app state, so leaving the update screen
        // does not leave them running.
        mKURs?.stop()
        KuAppStateUtilKt.getInstance(this).reset()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permission?.handlerResult(requestCode, permissions, grantResults)
    }

    @Suppress("SameParameterValue")
    internal fun alert(message: Any, style: AlertStyle): AlertDialog {
        val builder = AlertDialog.Builder(this)
            .setTitle(R.string.app_name)
            .setMessage(message)
            .setCancelable(false)
            .setListener(style)
        val alertDialog = builder.create()
        return alertDialog.showBySafe()
    }

    private fun AlertDialog.Builder.setMessage(message: Any): AlertDialog.Builder {
        // An Int is treated as a string resource id and a String as literal text; any other type
        // leaves the message unset.
        when (message) {
            is Int -> setMessage(message)
            is String -> setMessage(message)
        }
        return this
    }

    private fun AlertDialog.Builder.setListener(style: AlertStyle): AlertDialog.Builder {
        // None offers only exit, and Retry adds a button that restarts the flow at the permission
        // check. CloseNetwork adds a positive button with no listener; its handler is replaced
        // after the dialog is shown.
        when (style) {
            AlertStyle.None -> {
                setNegativeButton(R.string.dialog_retry_exit) { dialog, _ ->
                    dialog.dismiss()
                    onBackPressed()
                }
            }
            AlertStyle.Retry -> {
                setPositiveButton(R.string.dialog_retry_retry) { _, _ ->
                    checkPermission()
                }
                setNegativeButton(R.string.dialog_retry_exit) { dialog, _ ->
                    dialog.dismiss()
                    onBackPressed()
                }
            }
            AlertStyle.CloseNetwork -> {
                setPositiveButton(R.string.dialog_confirm, null)
            }
        }
        return this
    }

    private fun AlertDialog.showBySafe(): AlertDialog {
        // On success the pending dialog is cleared; on failure this dialog is kept so onResume can
        // show it again.
        alertDialog = try {
            show()
            null
        } catch (e: Throwable) {
            Constant.LOGGER.error("NewUpgradeActivity showBySafe t:${e.message}")
            Report.addApiFailureLog("ShowBySafeException", e)
            this
        }
        return this
    }

    @Suppress("MemberVisibilityCanBePrivate")
    fun checkNetwork() {
        Constant.LOGGER.info("NewUpgradeActivity checkNetwork")
        // Each retry re-runs the whole check. Once connected, a speed test picks the base URL: no
        // response leads to webDownload, and a mounted volume with enough free space leads to
        // downloading the base URL joined with releaseInfo.path.
        KuNetworkUtil.getInstance().runForRetry(this, object : KuNetworkUtil.NetworkRetryListener {
            override fun onConnected() {
                sh.speedTest(sh.taskForKuDownApi, object : SpeedHelper.SpeedTestListener.Simple {
                    override fun onResponse(resp: SpeedTask.Resp?) {
                        if (resp == null) {
                            webDownload()
                        } else if (checkStorageState() && checkStorageSize()) {
                            download(resp.URL + releaseInfo.path)
                        } else {
                            alert(R.string.ku_upgrade_fail, AlertStyle.None)
                        }
                    }
                })
            }

            override fun onRetry() {
                checkNetwork()
            }

            override fun onExit() {
                onBackPressed()
            }
        })
    }

    internal fun checkStorageState(): Boolean {
        val state = Environment.getExternalStorageState().apply {
            Constant.LOGGER.info("NewUpgradeActivity ExternalStorageState = {}", this)
        }
        // Only MEDIA_MOUNTED counts as usable; any other state is reported and the upgrade is
        // treated as failed.
        return if (Environment.MEDIA_MOUNTED == state) {
            true
        } else {
            Report.addApiFailureLog("CheckStorageStateException", state)
            false
        }
    }

    internal fun checkStorageSize(): Boolean = try {
        Constant.LOGGER.info(
            "storage path ->\n absolutePath: ${
                AppApplication.applicationContext.getExternalFilesDir(Key.DownloadPatchDir.toString())
                    ?.absolutePath
            }\nstoragePath: $storagePath"
        )
        // Free bytes are blockSizeLong times availableBlocksLong and must be strictly above
        // 52428800. For example, 4096 × 10000 = 40960000 fails. StatFs errors, such as a missing
        // directory, also return false.
        StatFs(storagePath).run {
            if (blockSizeLong * availableBlocksLong <= 52428800L)
                throw RuntimeException(
                    "Memory size is less than or equal " +
                            "to patchSize!!! blockSize=$blockSizeLong, " +
                            "availableBlocks=$availableBlocksLong, " +
                            "patchSize=52428800"
                )
        }
        true
    } catch (t: Throwable) {
        Constant.LOGGER.error("checkStorageSize error. t:${t.message}")
        false
    }

    private fun webDownload() {
        // Runs its own speed test. If it returns a base URL, the browser opens the download page
        // and this activity finishes; if not, a failure dialog tagged #10 is shown.
        sh.speedTest(sh.taskForKuDownApi, object : SpeedHelper.SpeedTestListener.Simple {
            override fun onResponse(resp: SpeedTask.Resp?) {
                if (resp != null) {
                    val url = getWebDownloadUrl(resp.URL)
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    startActivity(intent)
                    finish()
                } else {
                    alert("${getString(R.string.ku_upgrade_fail)}#10", AlertStyle.None)
                }
            }
        })
    }

    private fun getWebDownloadUrl(origin: String): String {
        var url = origin
        // The k parameter is the upper-cased MD5 of the key and site string, and it is empty if
        // the MD5 is null. If anything throws, the bare origin is returned unchanged.
        try {
            val site = BuildVariantsUtil.updateSite
            val key = MD5.calculateMD5OrNull(
                "key=${getString(R.string.ku_key)}&site=${site}"
            )?.uppercase(Locale.getDefault()) ?: ""
            url = "$origin/DownloadApp.aspx?site=${site}&k=${key}"
            Constant.LOGGER.info("getWebDownloadUrl url:{}", url)
        } catch (t: Throwable) {
            Constant.LOGGER.error("getWebDownloadUrl t:{}", t)
        }
        return url
    }

    private fun clearDirectory(path: String) {
        try {
            // Deletes only the directory's direct children; a non-empty subdirectory fails to
            // delete, and the result is only logged.
            File(path).takeIf { it.isDirectory && it.exists() }
                ?.listFiles()
                ?.forEach {
                    if (it != null && it.exists()) {
                        Constant.LOGGER.info(
                            "KuRes deleteRes fn:{} del:{}",
                            it.name,
                            it.delete()
                        )
                    }
                }
        } catch (t: Throwable) {
            Constant.LOGGER.error("NewUpgradeActivity deleteRes t:${t.message}")
        }
    }

    internal fun download(url: String) {
        // Clearing first ensures merge lists only files from this download and its extraction.
        clearDirectory(storagePath)//清除缓存
        pbDownload?.progress = 0
        tvDownload?.text = "0%"
        DownloadHelper(
            url,
            storagePath
        ).run(object : DownloadHelper.ProgressListener {
            var percent: Int = 0
            override fun update(bytesRead: Long, contentLength: Long, done: Boolean) {
                // Percent uses integer math, for example 512 of 2048 bytes gives 25. A
                // contentLength of -1 (unknown) shows 0.
                percent = if (contentLength == -1L) 0 else ((bytesRead * 100) / contentLength).toInt()
                pbDownload?.progress = percent
                "$percent%".let {
                    tvDownload?.text = it
                }
            }

            override fun success(file: File) {
                // A download whose MD5 does not match captcha is rejected outright. Mode 1 treats
                // the file as a patch zip, and mode 2 uses it directly as the APK.
                if (!MD5.checkMD5(releaseInfo.captcha, file)) {
                    alert(R.string.ku_upgrade_fail, AlertStyle.None)
                } else when (releaseInfo.mode) {
                    1 -> merge(file)
                    2 -> {
                        apk = file
                        updatable = true
                        checkDeviceIsNeedCloseNet()
                    }
                    else -> {
                        alert("${getString(R.string.ku_upgrade_fail)}#12", AlertStyle.None)
                    }
                }
            }

            override fun failure(fileName: String) {
                //如果文件名符合更新包检测规则 告诉用户网络有问题并提供重试按钮 error上传
                //如果不符合 走网站跳转下载apk
                val regexFileName = KuRegexUtil.checkPatchOrApkName(fileName)
                Constant.LOGGER.error("DownloadFailure url: $url, fileName: $fileName, regexFileName: $regexFileName")
                Report.addApiFailureLog("DownloadFailure", "url: $url, fileName: $fileName, regexFileName: $regexFileName")
                if (regexFileName) {
                    alert(R.string.dialog_retry_download_fail, AlertStyle.Retry)
                } else {
                    webDownload()
                }
            }
        })
    }

    private fun merge(zip: File) {
        Constant.LOGGER.info(
            "NewUpgradeActivity merge\n" +
                    "name:${zip.name}\n" +
                    "parent:${zip.parent}\n" +
                    "path:${zip.path}\n" +
                    "absolutePath:${zip.absolutePath}"
        )
        // The zip is extracted into the same directory that holds it. The .json entry supplies the
        // expected MD5s of the patch, the target APK and the installed APK, and all three must be
        // non-empty.
        val apk = try {
            var dir = File(storagePath).checkDir()
            ZipFile(zip).extractAll(dir.absolutePath)
            val files = dir.listFiles() ?: throw RuntimeException("listFiles is null")
            val info = files.firstOrNull { it.name.endsWith(".json") }
                ?.run {
                    val json = Fortify.validJson(MxIOKt.readFile(this))
                    try {
                        val gson: Gson = KGsonUtil.customGson ?: KGsonUtil.defaultGson
                        gson.fromJson<UpgradeMD5>(
                            with(KGsonUtil) { json.toValidJson() },
                            object : TypeToken<UpgradeMD5>() {}.type
                        )
                    } catch (t: Throwable) {
                        Constant.LOGGER.debug("fromJsonOrNull t:{}", t)
                        null
                    }
                }
            if (info == null || info.patch.isEmpty() || info.gettApk().isEmpty() || info.getoApk().isEmpty()) {
                throw RuntimeException("info is null")
            }
            val patchName = info.patch
            // The patch is the first .patch file other than the zip itself, and it is accepted
            // only if its MD5 equals info.patch.
            val patch = files.firstOrNull {
                it.name != zip.name && it.name.endsWith(".patch")
            }?.takeIf {
                MD5.checkMD5(patchName, it)
            } ?: throw RuntimeException("patch is null")
            // The installed APK must match the expected old-APK MD5. A mismatch raises
            // TestApkException, which shows a locking message instead of falling back to the web.
            val oApk = File(applicationInfo.sourceDir).apply {
                if (!MD5.checkMD5(info.getoApk(), this)) {
                    throw TestApkException("test apk error")
                }
            }
            val nApk = File(
                zip.parent, "${patch.nameWithoutExtension}.apk"
            )
            // The new APK is written next to the zip and named after the patch. Only a result of 1
            // is accepted as success.
            val result = MxPatch.patchLessMemory(
                oApk.absolutePath,
                nApk.absolutePath,
                patch.absolutePath
            )
            if (1 == result) {
                nApk
            } else throw RuntimeException("bspatch error result=$result")
        } catch (t: Throwable) {
            Constant.LOGGER.error("NewUpgradeActivity merge t:${t.message}")
            Report.addApiFailureLog("MergeException", t)
            // Every other merge failure, including a missing or unparsable json, falls back to
            // webDownload.
            if (t is TestApkException) {
                alert(R.string.ku_upgrade_locking, AlertStyle.None)
            } else {
                webDownload()
            }
            return
        }
        Constant.LOGGER.info("NewUpgradeActivity merge success")
        this.apk = apk
        updatable = true
        checkDeviceIsNeedCloseNet()
    }

    private fun File.checkDir(): File {
        if (!exists()) {
            mkdirs()
        }
        return this
    }

    /**
     * The same three-flag gate as install. On devices matched by checkDeviceList, the user must
     * disconnect the network first: the button dismisses the dialog and installs only when
     * NetworkStatus reports no connection, otherwise the dialog stays open.
     */
    @Synchronized
    private fun checkDeviceIsNeedCloseNet() {
        if (visibility && updatable && installable) {
            if (checkDeviceList()) {
                val alertDialog =
                    alert(R.string.ku_upgrade_close_net_tip, AlertStyle.CloseNetwork)
                // Setting the listener after show replaces the button's default click handling, so
                // a tap does not close the dialog by itself.
                alertDialog.getButton(AlertDialog.BUTTON_POSITIVE)?.setOnClickListener {
                    if (NetworkStatus.isConnected(true).not()) {
                        alertDialog.dismiss()
                        install()
                    }
                }
            } else install()
        }
    }

    /**
     * Does a case-insensitive substring match of the manufacturer against each name. The return
     * inside forEach exits the function with true on the first match, and run gives false when
     * none match.
     */
    private fun checkDeviceList(): Boolean = arrayListOf(
        "xiaomi",
        "huawei",
        "blackshark"
    ).forEach {
        if (Config.getManufacturer().lowercase(Locale.getDefault()).contains(it)) {
            return true
        }
    }.run { false }

    @Suppress("DEPRECATION")
    @Synchronized
    private fun install() {
        // The flags are checked again because onResume and download callbacks can both reach this
        // point. Setting installable to false before the attempt makes any later call a no-op.
        if (visibility && updatable && installable) {
            installable = false
            try {
                val intent = Intent(Intent.ACTION_VIEW)
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                //判断是否是AndroidN以及更高的版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.type = "application/vnd.android.package-archive"
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.data = FileProvider.getUriForFile(
                        this,
                        "com.obestseed.ku.id.fileprovider",
                        apk
                    )
                } else {
                    intent.setDataAndType(
                        Uri.fromFile(apk),
                        "application/vnd.android.package-archive"
                    )
                }
                Constant.LOGGER.info("NewUpgradeActivity install path:${intent.data?.path}")
                startActivity(intent)
                finish()
            } catch (e: Throwable) {
                Constant.LOGGER.error("NewUpgradeActivity install t:${e.message}")
                Report.addApiFailureLog("InstallException", e)
                // If building the intent or starting the installer throws, the flow falls back to
                // the browser download.
                webDownload()
                return
            }
            Constant.LOGGER.info("NewUpgradeActivity install")
        }
    }

    /**
     * Selects the button set that setListener adds to a dialog.
     */
    enum class AlertStyle(val style: Int) {
        None(0),
        Retry(1),
        CloseNetwork(2)
    }

    /**
     * Lets merge tell an installed-APK MD5 mismatch apart from every other merge failure.
     */
    private class TestApkException(msg: String) : RuntimeException(msg)
}
