/*
 * A dialog that lets the user choose an image from the camera or album, previews it, then
 * compresses it on a worker thread into a Base64 string for the listener. When built with existing
 * image data, it instead shows that image decoded from Base64. The status field drives everything
 * visible: setSubmit styles the submit button and setView toggles views and height for the normal
 * (choose source), ready (preview), uploading (progress) and done (existing image) states.
 * setDetail must supply fileData before submit, because the worker thread reads the uri, size and
 * name from it. While the worker runs, a self-reposting runnable advances the progress bar.
 */
package net.ku.ku.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.bumptech.glide.request.FutureTarget
import java.io.ByteArrayOutputStream
import java.io.InputStream
import java.util.Locale
import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.data.api.response.GetImageDataResp
import net.ku.ku.module.common.fileData.FileData
import net.ku.ku.value.Constant

/**
 * A null getImageDataResp opens in the normal state, otherwise in the done state. limitCount is
 * shown as a remaining-count label on the re-upload button, and 0 disables that button.
 */
class UploadDetailsDialog(
    context: Context,
    getImageDataResp: GetImageDataResp?,
    private val limitCount: Int,
    private val transContent: Int,
    private val listener: OnDialogListener
) : Dialog(context, R.style.defaultDialogStyle) {

    // 初始狀態 上傳畫面
    var STATUS_NORMAL = 0
        private set
    // 檢查圖檔
    val STATUS_READY = 1

    // 直接顯示詳細資料
    val STATUS_DONE = 2

    // 上傳中
    val STATUS_ING = 3

    /**
     * Changed by button clicks, setDetail, setDetails and showProgressUploading, and read back by
     * setSubmit and setView on every refresh.
     */
    private var status: Int

    private val tvCamera : TextView
    private val tvAlbum : TextView
    private val imgCamera : ImageView
    private val imgAlbum : ImageView
    private val contentLine : View
    private val imgDetails : AppCompatImageView
    private val btnSubmit : Button

    private val progressBar : ProgressBar
    private val tvUploading : TextView

    private val tvTitle : TextView
    private val tvContent : TextView
    private val tvContentLink : TextView

    private val btnCancel: Button

    private var fileName: String? = null
    private var windowHeight: Int
    private var contentViewWidth: Double

    private var viewContent: View

    /**
     * Set by setDetail. Both the worker thread and compressionBitmap read it, so it must be set
     * before submit is pressed in the ready state.
     */
    private var fileData: FileData? = null

    init {
        status = if (getImageDataResp == null) {
            STATUS_NORMAL
        } else {
            STATUS_DONE
        }

        val params = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT)
        contentViewWidth = this.getWindowWidth() * 0.86
        windowHeight = context.resources.displayMetrics.heightPixels

        // The root view gets the same capped width as getWindowWidth, so the dialog never exceeds
        // 600 dp.
        params.width = this.getWindowWidth()
        val contentView = View.inflate(context, R.layout.dialog_upload_account, null)
        setContentView(contentView, params)

        this.tvCamera = contentView.findViewById(R.id.tvCamera)
        this.tvAlbum = contentView.findViewById(R.id.tvAlbum)
        this.imgCamera = contentView.findViewById(R.id.imgCamera)
        this.imgAlbum = contentView.findViewById(R.id.imgAlbum)
        this.contentLine = contentView.findViewById(R.id.contentLine)
        this.imgDetails = contentView.findViewById(R.id.imgDetails)
        this.btnSubmit = contentView.findViewById(R.id.btnSubmit)

        this.progressBar = contentView.findViewById(R.id.progressBar)
        this.tvUploading = contentView.findViewById(R.id.tvUploading)

        this.tvTitle = contentView.findViewById(R.id.tvTitle)
        this.tvContent = contentView.findViewById(R.id.tvContent)
        this.tvContentLink = contentView.findViewById(R.id.tvContentLink)

        this.btnCancel = contentView.findViewById(R.id.btnCancel)

        this.viewContent = contentView.findViewById(R.id.viewContent)

        // 文字置中
        tvContent.gravity = Gravity.CENTER

        // In the done state the preview comes from the server's Base64 data. If decoding fails,
        // bytes is null and imgDetails stays empty instead of crashing.
        if (status == STATUS_DONE && getImageDataResp != null) {
            val bytes = base64Decode(getImageDataResp.imageData)

            bytes?.let {
                try {
                    Glide.with(context)
                        .load(it)
                        .fitCenter()
                        .into(this.imgDetails)
                } catch (e: Exception) {
                    Constant.LOGGER.error("Glide imgDetails init fail:{}", e.message)
                }
            }
        }


        tvCamera.setOnClickListener {
            listener.openCamera()
        }

        tvAlbum.setOnClickListener {
            listener.openAlbum()
        }

        // From the done state, cancel works as "re-upload": it returns to the normal state so a
        // new image can be chosen. In every other state it closes the dialog.
        btnCancel.setOnClickListener {
            if (status == STATUS_DONE) {
                this.status = STATUS_NORMAL
                tvContent.gravity = Gravity.START

                this.setSubmit()
                this.setView()
            } else {
                dismiss()
            }
        }

        // Only the ready state starts an upload. In the done state the enabled button just
        // dismisses, and in the normal state setSubmit keeps it disabled.
        btnSubmit.setOnClickListener {
            if (status == STATUS_READY) {
                this.showProgressUploading()
                this.startUpdateProgressTimer()
                fileStrBase64Thread.start()
            } else {
                dismiss()
            }

        }

        tvContentLink.setOnClickListener {
            listener.goTransRecordExampleUrl()
        }

        // Removing the pending progress runnable on dismiss stops the timer from reposting itself
        // after the dialog is gone.
        this.setOnDismissListener { di ->
            this.updateProgressRunnable?.let {
                this.progressBar.removeCallbacks(it)
            }
        }

        setCanceledOnTouchOutside(false) // Window以外的地方不能點
        val dialogWindow = this.window
        if (dialogWindow != null) {
            dialogWindow.setGravity(Gravity.CENTER) // 從哪裡進出場
            dialogWindow.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND) // 出現遮罩，但被遮住的地方不能點擊
            dialogWindow.setDimAmount(0.5f) // 設定遮罩透明度
        }
    }

    /**
     * Width is 85% of the screen, capped at 600 dp in pixels. For example, on a 1080 px wide
     * screen whose 600 dp converts to 1800 px, 918 px is used.
     */
    private fun getWindowWidth(): Int {
        val contentViewMaxWidth = AppApplication.convertDpToPixel(context, 600)
        val contentViewScaleWidth = (context.resources.displayMetrics.widthPixels * 0.85).toInt()
        return if (contentViewScaleWidth > contentViewMaxWidth) contentViewMaxWidth else contentViewScaleWidth
    }


    /**
     * Removing before reposting means a second call restarts the tick chain instead of running two
     * chains that each add 5 per tick. The zero delay makes the first increment almost immediate.
     */
    fun startUpdateProgressTimer() {
        this.updateProgressRunnable?.let {
            this.progressBar.removeCallbacks(it)
            this.progressBar.postDelayed(it, 0L)
        }
    }

    /**
     * Runs the whole compression off the main thread, because FutureTarget.get blocks until Glide
     * delivers the bitmap.
     */
    private val fileStrBase64Thread: Thread by lazy {
        Thread {
            var result: String? = null // 結果
            var originFileStream: InputStream? = null

            try {
                // Throwing here sends control to the catch block, so the listener later receives a
                // null result.
                val fileData = fileData ?: throw Exception("fileData is null")

                // 使用 BitmapFactory 获取图片的原始尺寸
                originFileStream = context.contentResolver.openInputStream(fileData.uri)

                // 3.5MiB = 3.5 * 1024 * 1024 = 3670016
                val maxSize = 3670016.toDouble()

                // 使用 Glide 等庫進行圖片壓縮
                var scale = getBitmapScale(fileData.fileSize, maxSize)
                // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight
                // without allocating pixels. The stream opened above serves only this size probe.
                val options = BitmapFactory.Options()
                options.inJustDecodeBounds = true
                BitmapFactory.decodeStream(originFileStream, null, options)
                // Target dimensions are the original ones times scale. A 7 MiB file against the
                // 3.5 MiB limit gives ratio 0.5 and scale sqrt(0.4) ≈ 0.632, so a 4000×3000 image
                // is requested at 2529×1897.
                var compressionTarget: FutureTarget<Bitmap> = Glide.with(context)
                    .asBitmap()
                    .load(fileData.uri)
                    .submit((options.outWidth * scale).toInt(), (options.outHeight * scale).toInt())
                val firstBitmap = compressionTarget.get()
                result = this.compressionBitmap(firstBitmap)
                result ?: throw Exception("result is null")

                // Base64 結果過大時持續縮小圖片
                while (result!!.length > 5138022.4) {
                    // Clearing the previous target releases its bitmap back to Glide before
                    // another full-size decode is requested.
                    Glide.with(context).clear(compressionTarget)
                    // The factor multiplies the existing scale. A 6,000,000-character result gives
                    // ratio ≈ 0.856 and a factor of sqrt(0.756) ≈ 0.87.
                    scale *= getBitmapScale(result!!.length.toLong(), 5138022.4)
                    compressionTarget = Glide.with(context)
                        .asBitmap()
                        .load(fileData.uri)
                        .submit((options.outWidth * scale).toInt(), (options.outHeight * scale).toInt())

                    val tempBitmap = compressionTarget.get()
                    result = this.compressionBitmap(tempBitmap)
                    result ?: throw Exception("result is null")
                }
                Glide.with(context).clear(compressionTarget)
            } catch (e: Exception) {
                Constant.LOGGER.error("fileStrBase64Thread fail: {}", e)

            } finally {
                originFileStream?.close()
            }

            // The result goes out only if the dialog is still open, and uploadDetails is called on
            // this worker thread, not the main thread.
            if (isShowing) {
                listener.uploadDetails(result)
            }
        }
    }

    /**
     * The button and views are refreshed before showing, so a dialog reopened after state changes
     * displays the current status.
     */
    fun showDialog() {
        this.setSubmit()
        this.setView()
        if (!this.isShowing) {
            this.show()
        }
    }

    /**
     * Progress resets to 0 before the timer starts, so each upload attempt counts up from empty.
     */
    private fun showProgressUploading() {
        this.status = STATUS_ING
        this.progressBar.progress = 0
        this.setView()
    }

    /**
     * The caller can set real progress at any time. The timer runnable keeps adding 5 to whatever
     * value is present until it reaches 90.
     */
    fun setUploadStatus(progress: Int) {
        this.progressBar.progress = progress
    }


    /**
     * Shows an already decoded bitmap and records its name, moving to the ready state so submit
     * becomes enabled.
     */
    fun setDetails(img: Bitmap, fileName: String) {
        this.status = STATUS_READY

        this.fileName = fileName
        this.imgDetails.setImageBitmap(img)

        this.setSubmit()
        this.setView()
    }

    /**
     * Stores the file that the worker thread will compress, loads its preview through Glide, and
     * moves to the ready state. A Glide failure is logged, but the state still changes.
     */
    fun setDetail(data: FileData) {
        this.fileData = data

        try {
            Glide.with(context)
                .load(data.uri)
                .fitCenter()
                .into(this.imgDetails)
        } catch (e: Exception) {
            Constant.LOGGER.error("Glide setDetail fail:{}", e.message)
        }

        this.status = STATUS_READY

        this.setSubmit()
        this.setView()
    }

    /**
     * Base64.decode throws IllegalArgumentException on malformed input. Here that becomes a null
     * return, which the caller treats as no image.
     */
    private fun base64Decode(base64: String): ByteArray? {
        val byteArray: ByteArray?
        try {
            byteArray = Base64.decode(base64, Base64.DEFAULT)

            Constant.LOGGER.debug(
                "base64Decode: base64.len:${base64.length}, byteArray.size:${byteArray?.size}"
            )
            return byteArray

        } catch (e: java.lang.Exception) {
            Constant.LOGGER.error("base64Decode Error: base64.len:${base64.length}")
            return null
        }
    }

    /**
     * The uploading state falls into the empty branch and keeps the previous styling, since
     * setView hides the button then anyway.
     */
    private fun setSubmit() {
        when(status) {
            STATUS_NORMAL -> {
                this.btnSubmit.setTextColor(ContextCompat.getColor(this.context, R.color.color_a1a1a1))
                this.btnSubmit.setBackgroundResource(R.drawable.dialog_bg_color_bbbaba_bottom_right)
                this.btnSubmit.setEnabled(false)
            }
            STATUS_READY, STATUS_DONE -> {
                this.btnSubmit.setTextColor(ContextCompat.getColor(this.context, R.color.color_2782d7))
                this.btnSubmit.setBackgroundResource(R.drawable.dialog_bg_white_bottom_right)
                this.btnSubmit.setEnabled(true)
            }
            else -> {
            }
        }
    }

    /**
     * The content area defaults to 140 dp. The ready and done states, which show imgDetails, raise
     * it to 298 dp to make room for the image.
     */
    private fun setView() {
        // 設定高度
        var contentViewMinHeight = AppApplication.convertDpToPixel(context, 140)

        when(status) {
            STATUS_NORMAL -> {
                tvTitle.setText(R.string.dialog_upload_title)
                this.setTvContent()
                this.setTvContentLink()

                btnCancel.setText(R.string.dialog_cancel)
                btnCancel.setTextColor(ContextCompat.getColor(this.context, R.color.color_a1a1a1))
                btnCancel.setBackgroundResource(R.color.colorTranslucent)
                btnCancel.setEnabled(true)

                tvCamera.visibility = View.VISIBLE
                tvAlbum.visibility = View.VISIBLE
                imgCamera.visibility = View.VISIBLE
                imgAlbum.visibility = View.VISIBLE
                contentLine.visibility = View.VISIBLE
                btnSubmit.visibility = View.VISIBLE

                progressBar.visibility = View.GONE
                tvUploading.visibility = View.GONE
                imgDetails.visibility = View.GONE
            }
            STATUS_READY -> {
                contentViewMinHeight = AppApplication.convertDpToPixel(context, 298)

                tvTitle.setText(R.string.dialog_upload_title)
                this.setTvContent()
                this.setTvContentLink()

                btnCancel.setText(R.string.dialog_cancel)
                btnCancel.setTextColor(ContextCompat.getColor(this.context, R.color.color_a1a1a1))
                btnCancel.setBackgroundResource(R.color.colorTranslucent)
                btnCancel.setEnabled(true)

                tvCamera.visibility = View.GONE
                tvAlbum.visibility = View.GONE
                imgCamera.visibility = View.GONE
                imgAlbum.visibility = View.GONE
                contentLine.visibility = View.GONE

                progressBar.visibility = View.GONE
                tvUploading.visibility = View.GONE
                imgDetails.visibility = View.VISIBLE

                btnSubmit.visibility = View.VISIBLE
            }
            STATUS_ING -> {
                tvTitle.setText(R.string.dialog_upload_title)
                this.setTvContent()
                this.setTvContentLink()

                btnCancel.setText(R.string.dialog_cancel)
                btnCancel.setTextColor(ContextCompat.getColor(this.context, R.color.color_2782d7))
                btnCancel.setBackgroundResource(R.color.colorTranslucent)
                btnCancel.setEnabled(true)

                tvCamera.visibility = View.GONE
                tvAlbum.visibility = View.GONE
                imgCamera.visibility = View.GONE
                imgAlbum.visibility = View.GONE
                contentLine.visibility = View.GONE

                progressBar.visibility = View.VISIBLE
                tvUploading.visibility = View.VISIBLE
                imgDetails.visibility = View.GONE

                btnSubmit.visibility = View.GONE
            }
            STATUS_DONE -> {
                contentViewMinHeight = AppApplication.convertDpToPixel(context, 298)

                tvTitle.setText(R.string.dialog_upload_check)
                tvContent.setText(R.string.dialog_upload_check_a)
                tvContent.gravity = Gravity.CENTER

                var btnCancelText = AppApplication.applicationContext.getString(R.string.dialog_upload_reupload)

                btnCancel.setTextColor(ContextCompat.getColor(this.context, R.color.color_a1a1a1))
                btnCancel.setBackgroundResource(R.color.colorTranslucent)
                btnCancel.setEnabled(true)

                // A negative limitCount leaves the label without a count. For example, 2 appends
                // "(2" plus the unit string and ")", and 0 also greys out and disables the button.
                if (limitCount >= 0) {
                    btnCancelText += "(" + limitCount + AppApplication.applicationContext.getString(
                        R.string.dialog_upload_number) + ")"

                    if (limitCount == 0) {
                        btnCancel.setBackgroundResource(R.drawable.dialog_bg_color_bbbaba_bottom_left)
                        btnCancel.setEnabled(false)
                    }
                }

                btnCancel.text = btnCancelText

                tvCamera.visibility = View.GONE
                tvAlbum.visibility = View.GONE
                imgCamera.visibility = View.GONE
                imgAlbum.visibility = View.GONE
                contentLine.visibility = View.GONE

                progressBar.visibility = View.GONE
                tvUploading.visibility = View.GONE
                imgDetails.visibility = View.VISIBLE

                btnSubmit.visibility = View.VISIBLE
            }
            else -> {
            }
        }

        // The height is applied by reassigning layoutParams, so the view requests a new layout.
        val params = viewContent.layoutParams
        params.height = contentViewMinHeight
        viewContent.layoutParams = params
    }


    /**
     * Returns a factor for width and height, so the square root turns an area-style size ratio
     * into a side ratio. Ratios above 0.2 subtract 0.1 first for extra margin, for example 0.5
     * gives sqrt(0.4) ≈ 0.632. Ratios in (0.1, 0.2] use sqrt(0.1) ≈ 0.316, and smaller ratios use
     * sqrt(ratio). Files already within maxSize keep factor 1.
     */
    private fun getBitmapScale(currentSize: Long, maxSize: Double): Float {
        val currentSizeDouble = currentSize.toDouble()
        if (maxSize >= currentSizeDouble) return 1F

        var scale = maxSize / currentSizeDouble
        scale = if (scale > 0.2) {
            Math.sqrt(scale - 0.1)
        } else if (scale> 0.1) {
            Math.sqrt(0.1)

        } else {
            Math.sqrt(scale)
        }
        return scale.toFloat()
    }

    /**
     * Encodes the bitmap and returns its Base64 text, or null if fileData has no name or
     * compression throws.
     */
    private fun compressionBitmap(bitmap: Bitmap): String? {
        val bytes = ByteArrayOutputStream()
        var result: String? = null // 結果
        try {
            val fn = fileData?.fileName ?: return null

            // The extension is the text after the last dot. A name without a dot yields
            // lastIndexOf -1, so the whole lowercased name is checked.
            val ext= fn.subSequence(fn.lastIndexOf(".") + 1, fn.length).toString().lowercase(Locale.US)
            // PNG is lossless, so the quality value of 50 only affects the JPEG branch.
            if (ext.contains("png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 50, bytes) // 將 Bitmap轉成ByteArrayOutputStream
            } else {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes) // 將 Bitmap轉成ByteArrayOutputStream
            }
            val byteArray = bytes.toByteArray()

            //ByteArray 轉 Base64
            result = Base64.encodeToString(byteArray, Base64.NO_WRAP)
            Constant.LOGGER.error("check??? C: ${result.length}, ${byteArray.size}")
        } catch (e: Throwable) {
            e.printStackTrace()
        } finally {
            bytes.flush()
            bytes.close()
        }
        return result
    }

    private fun setTvContent() {
        tvContent.setText(R.string.dialog_upload_content)
    }

    /**
     * The link is always hidden in the normal, ready and uploading states, so its click listener
     * can fire only if the view is made visible elsewhere.
     */
    private fun setTvContentLink() {
        tvContentLink.visibility = View.GONE
    }

    /**
     * Each tick adds 5 and reposts after one second while progress is below 90 and the dialog is
     * showing. Starting from 0, the eighteenth tick reaches 90, about 17 seconds after the first,
     * and the chain stops there.
     */
    private var updateProgressRunnable: Runnable? = Runnable {
        if (progressBar != null) {
            progressBar.progress = progressBar.progress + 5

            if (progressBar.progress < 90 && isShowing) {
                this.updateProgressRunnable?.let {
                    this.progressBar.postDelayed(it, 1000L)
                }
            }
        }
    }

    /**
     * uploadDetails receives the Base64 string or null on failure. It is invoked from the
     * compression worker thread.
     */
    interface OnDialogListener {
        fun openCamera()
        fun openAlbum()

        fun goTransRecordExampleUrl()
        fun uploadDetails(image: String?)
    }
}
