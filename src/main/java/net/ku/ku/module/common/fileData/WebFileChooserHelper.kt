/*
 * Builds the intents that let a WebView file input be answered by the camera, a content picker, or
 * a document chooser that also offers a camera capture, and hands the picked URIs back to the
 * waiting ValueCallback. The constructor picks the host (Activity or Fragment), and each open call
 * builds its intent with a my* method and launches it with FILE_CHOOSER_RESULT_CODE. The caller
 * sets uploadMessage or uploadMessageAboveL first, then forwards the host's onActivityResult here.
 * cameraOutputFile is shared state: it is set when a capture intent is built and read back when
 * the result carries no data URI.
 */
package net.ku.ku.module.common.fileData

import android.app.Activity
import android.content.ClipData
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.webkit.ValueCallback
import androidx.core.content.FileProvider
import androidx.fragment.app.Fragment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import org.slf4j.Logger
import org.slf4j.LoggerFactory

class WebFileChooserHelper {
    val logger: Logger = LoggerFactory.getLogger(javaClass)
    /**
     * Single-URI callback; onActivityResult uses it only when uploadMessageAboveL is null, and
     * clears it after one delivery.
     */
    var uploadMessage: ValueCallback<Uri?>? = null
    /**
     * Array callback; it takes priority when both callbacks are set.
     */
    var uploadMessageAboveL: ValueCallback<Array<Uri>>? = null
    /**
     * Path the capture intent was told to write to, reported as the result when the returned
     * intent has no data.
     */
    private var cameraOutputFile: File? = null
    /**
     * Fixed by whichever constructor ran, so the public open methods never need to know the host
     * type.
     */
    private val request: FileChooserRequest

    private interface FileChooserRequest {
        fun camera()
        fun album(acceptTypes: Array<String>)
        fun imageChooser(title: String, acceptType: String)
    }

    /**
     * Launching through the fragment sends the result to the fragment's onActivityResult, while
     * ctx supplies the cache directory and package name.
     */
    private inner class FragmentRequest(private val fragment: Fragment, private val ctx: Context) :
        FileChooserRequest {
        override fun camera() {
            // A null intent means building the capture intent failed, so nothing is launched.
            myOpenCamera(ctx)?.let {
                fragment.startActivityForResult(it, FILE_CHOOSER_RESULT_CODE)
            }
        }

        override fun album(acceptTypes: Array<String>) {
            myOpenAlbum(acceptTypes)?.let {
                fragment.startActivityForResult(it, FILE_CHOOSER_RESULT_CODE)
            }
        }

        override fun imageChooser(title: String, acceptType: String) {
            myOpenImageChooser(ctx, title, acceptType)?.let {
                fragment.startActivityForResult(it, FILE_CHOOSER_RESULT_CODE)
            }
        }
    }

    private inner class ActivityRequest(private val activity: Activity) : FileChooserRequest {
        override fun camera() {
            myOpenCamera(activity)?.let {
                activity.startActivityForResult(it, FILE_CHOOSER_RESULT_CODE)
            }
        }

        override fun album(acceptTypes: Array<String>) {
            myOpenAlbum(acceptTypes)?.let {
                activity.startActivityForResult(it, FILE_CHOOSER_RESULT_CODE)
            }
        }

        override fun imageChooser(title: String, acceptType: String) {
            myOpenImageChooser(activity, title, acceptType)?.let {
                activity.startActivityForResult(it, FILE_CHOOSER_RESULT_CODE)
            }
        }
    }

    constructor(activity: Activity) {
        request = ActivityRequest(activity)
    }

    constructor(fragment: Fragment, ctx: Context) {
        request = FragmentRequest(fragment, ctx)
    }

    fun openCamera() {
        request.camera()
    }

    fun openAlbum(acceptTypes: Array<String>) {
        request.album(acceptTypes)
    }

    /**
     * A null title launches nothing; it is only logged.
     */
    fun openImageChooser(title: String?, acceptType: String) {
        if (title != null) {
            request.imageChooser(title, acceptType)
        } else {
            logger.debug("getTitle is null")
        }
    }

    fun myOpenCamera(ctx: Context): Intent? {
        return try {
            //設定檔名
            val fileName =
                "profileimage__" + SimpleDateFormat(
                    "HHmmss",
                    Locale.CHINESE
                ).format(System.currentTimeMillis()) + ".jpg"
            // For example, a call at 14:03:07 gives
            // externalCacheDir/.temp/profileimage__140307.jpg, and two calls in the same second
            // reuse that name.
            val outputImage = File(ctx.externalCacheDir.toString() + "/.temp", fileName)
            // The directory is created here because the camera app writes the file but does not
            // create missing folders.
            outputImage.parentFile.mkdirs()
            cameraOutputFile = outputImage
            // On N and later a content URI from FileProvider is required, and the authority must
            // match a provider declared in the manifest; otherwise getUriForFile throws, which the
            // catch below turns into a null return.
            val imageUri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                FileProvider.getUriForFile(
                    ctx,
                    ctx.packageName + ".fileprovider",
                    cameraOutputFile!!
                )
            } else {
                Uri.fromFile(
                    cameraOutputFile
                )
            }
            val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri)
            intent.putExtra("return-data", true)
            intent
        } catch (t: Throwable) {
            logger.error("openCamera t:{}", t.message)
            null
        }
    }

    /**
     * Each assignment replaces the previous type, so the intent keeps only the last entry, and an
     * empty array leaves the type unset.
     */
    fun myOpenAlbum(acceptTypes: Array<String>): Intent {
        val i = Intent(Intent.ACTION_GET_CONTENT)
        for (acceptType in acceptTypes) {
            i.type = acceptType
        }
        return i
    }

    /**
     * Returns a chooser over ACTION_OPEN_DOCUMENT that also lists an image-capture option, and
     * records the capture target in cameraOutputFile.
     */
    fun myOpenImageChooser(ctx: Context, title: CharSequence, acceptType: String): Intent {
        // 1. Pick a document
        val i = Intent(Intent.ACTION_OPEN_DOCUMENT)
        i.addCategory(Intent.CATEGORY_OPENABLE)
        i.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false) // Single selection only
        i.putExtra(Intent.EXTRA_LOCAL_ONLY, true) // Local data only
        i.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION) //Persistable URI permission
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION) //Read URI
        i.type = acceptType

        // 2. Take a picture and pass results along to onActivityResult
        val tempDir = File(ctx.externalCacheDir.toString() + "/.temp")
        tempDir.mkdirs() //建資料夾
        val fileName =
            "profileimage__" + SimpleDateFormat("HHmmss", Locale.US).format(
                System.currentTimeMillis()
            ) + if (acceptType.contains("video")) ".mp4" else ".jpg"
        cameraOutputFile = File(tempDir, fileName)
        val imageCapture = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        imageCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraOutputFile))
        imageCapture.putExtra("return-data", true)

        // 0. Combine results together
        val chooserIntent = Intent.createChooser(i, title)
        // EXTRA_INITIAL_INTENTS puts the capture intent ahead of the document providers in the
        // chooser.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf(imageCapture))
        return chooserIntent
    }

    /**
     * Results with other request codes, or arriving when no callback is pending, are ignored.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessage && null == uploadMessageAboveL) return
            // Null when the user cancelled or nothing came back; the single-URI callback uses it
            // as given.
            val result = if (data == null || resultCode != Activity.RESULT_OK) null else data.data
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data)
            } else if (uploadMessage != null) {
                uploadMessage!!.onReceiveValue(result)
                uploadMessage = null
            }
        }
    }

    private fun onActivityResultAboveL(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null) return
        // Stays null unless the result is RESULT_OK, so a cancel delivers null to the callback.
        var results: Array<Uri>? = null
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                var dataString = intent.dataString
                val clipData: ClipData?
                clipData = intent.clipData
                if (clipData != null) {
                    // One slot for each clip item, filled by index below.
                    results = arrayOfNulls<Uri>(clipData.itemCount) as Array<Uri>
                    for (i in 0 until clipData.itemCount) {
                        val item = clipData.getItemAt(i)
                        results[i] = item.uri
                    }
                }
                // Camera apps that write to EXTRA_OUTPUT often return no data URI, so the recorded
                // output file stands in for it.
                if (dataString == null) {
                    // No returned data: fall back to the camera output file
                    dataString = Uri.fromFile(cameraOutputFile).toString()
                }
                if (dataString != null) results = arrayOf(Uri.parse(dataString))
            } else {
                // An OK result with no intent at all is treated as a finished capture into
                // cameraOutputFile.
                val dataString = Uri.fromFile(cameraOutputFile).toString()
                results = arrayOf(Uri.parse(dataString))
            }
        }
        if (uploadMessageAboveL != null) uploadMessageAboveL!!.onReceiveValue(results)
        // Cleared so that a later result cannot call the same callback a second time.
        uploadMessageAboveL = null
    }
}

/**
 * Shared request code; the host must pass results with this code to onActivityResult.
 */
const val FILE_CHOOSER_RESULT_CODE = 10000
