/*
 * Shows a centered, dimmed dialog that offers a share link three ways: copy it to the clipboard,
 * share it, or save a QR-code poster image and move it into the DCIM folder. The caller runs
 * generateQrCodeImg, which on a background job builds the QR bitmap, frames it and adds a logo
 * (addLogoAndStroke with getLogoBitmap), places that on a poster background (setQrCodePicture) and
 * stores the result in downloadBmp. The framed QR is shown on screen only when the passed context
 * is MainActivityKt. Until downloadBmp is set, the download button only opens a loading dialog.
 * saveToStorage and the download handler build the same path from getExternalFilesDirE and
 * imageQRCodeName, so the name must be set before either runs.
 */
package net.ku.ku.dialog

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.CornerPathEffect
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.TextView

import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider

import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Locale

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.activity.main.KuCache
import net.ku.ku.activity.main.MainActivityKt
import net.ku.ku.module.common.fileData.FileChooser
import net.ku.ku.module.common.jobScheduler.JobManager
import net.ku.ku.util.ClickUtil
import net.ku.ku.util.copyTextToClipboard
import net.ku.ku.util.KuDialogHelper
import net.ku.ku.util.QrCodeUtil
import net.ku.ku.value.Constant

/**
 * The listener is called from the share button when isShareAppWithList is true; the style passed
 * to Dialog sets the dialog's appearance.
 */
class ShareAppDialog(context: Context, var listener: OnDialogListener) :
    Dialog(context, R.style.defaultDialogStyle) {

    private lateinit var ivQrCode: AppCompatImageView // QRCode圖區
    /**
     * Stays null until the background job in generateQrCodeImg finishes; the download handler
     * checks it to decide between loading and saving.
     */
    private var downloadBmp: Bitmap? = null // Bitmap物件
    private lateinit var vBackground: AppCompatImageView // 背景
    private lateinit var imgClose: AppCompatImageView // 關閉
    private lateinit var vCopy: View // 複製
    private lateinit var vShare: View // 分享
    private lateinit var vDownload: View // 下載
    private lateinit var tvMessage: TextView // 訊息

    /**
     * Replaced with a timestamped name on each download click, so the saved file and the Uri built
     * for the move refer to the same file.
     */
    private var imageQRCodeName: String = "qrCode.jpg" // 圖片名稱

    init {
        // 建立dialog
        var windowParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Takes the smaller of the share_app_width dimension and 88% of the screen width, so the
        // dialog never exceeds the screen.
        windowParams.width = getWindowWidth()

        val view = View.inflate(context, R.layout.dialog_share_app, null)

        // Must run before initView, because findViewById on a Dialog searches the content view set
        // here.
        setContentView(view, windowParams)
        initView()
        setCanceledOnTouchOutside(false) // 點擊dialog外層，dialog不會隱藏
        window?.apply {
            this.setGravity(Gravity.CENTER) // 設定在螢幕中央顯示
            this.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            this.setDimAmount(0.5f) // 設置模糊0.0~1.0
        }
    }

    /**
     * 設置Dialog寬度
     */
    private fun getWindowWidth(): Int {
        // Example: on a 1080px-wide screen the screen limit is (1080 * 0.88).toInt() = 950, so 950
        // is used whenever the dimension resolves to more than that.
        var imgWidth = (context.resources.getDimension(R.dimen.share_app_width)).toInt()
        // 畫面寬度的88%
        val deviceWidth = (context.resources.displayMetrics.widthPixels * 0.88).toInt()

        return if (deviceWidth > imgWidth) {
            imgWidth
        } else {
            deviceWidth
        }
    }

    /**
     * 初始化畫面元件
     */
    private fun initView() {
        ivQrCode = findViewById(R.id.ivQrCode)
        vBackground = findViewById(R.id.vBackground)
        imgClose = findViewById(R.id.imgClose)
        vCopy = findViewById(R.id.vCopy)
        vShare = findViewById(R.id.vShare)
        vDownload = findViewById(R.id.vDownload)
        tvMessage = findViewById(R.id.tvMessage)

        // Used only to choose which margin rule applies below.
        val deviceWidthDp = AppApplication.convertPixelToDp(
            context,
            context.resources.displayMetrics.widthPixels
        ).toInt()

        // Narrow screens under 400dp get a margin of 9% of the pixel width (720px gives 64px);
        // wider screens get a fixed 65dp.
        val marginPixel =
            if (deviceWidthDp < 400) (context.resources.displayMetrics.widthPixels * 0.09).toInt() else AppApplication.convertDpToPixel(
                context,
                65
            ) // QRCode距離上方圖片

        ivQrCode.apply {
            var params = ivQrCode.layoutParams as ConstraintLayout.LayoutParams
            params.setMargins(0, marginPixel, 0, marginPixel) // QRCode距離上方圖片
            // Width is the smaller of 180dp and 43% of the screen pixels, plus 20dp of padding; on
            // a 1080px screen the 43% term is 464px, used whenever 180dp converts to more than
            // that.
            params.width =
                Math.min(
                    AppApplication.convertDpToPixel(context, 180), // 寬度一定
                    (context.resources.displayMetrics.widthPixels * 0.43).toInt() // 隨著dp變窄
                ) + AppApplication.convertDpToPixel(
                    context,
                    20
                )

            // Same formula as the width, so the QR view stays square.
            params.height =
                Math.min(
                    AppApplication.convertDpToPixel(context, 180),
                    (context.resources.displayMetrics.widthPixels * 0.43).toInt()
                ) + AppApplication.convertDpToPixel(context, 20)

            this.layoutParams = params
        }

        vBackground.apply {
            val params = this.layoutParams as FrameLayout.LayoutParams
            // Reads the height set on ivQrCode just above, so it must run after that block; it
            // adds both vertical margins and 60dp so the background covers the QR area.
            params.height = ivQrCode.layoutParams.height + marginPixel * 2 + AppApplication.convertDpToPixel(
                    context,
                    60
                )

            this.layoutParams = params
        }

        // 關閉圖示
        imgClose.setOnClickListener {
            dismiss()
        }

        // 複製
        vCopy.setOnClickListener {
            // The body runs only when ClickUtil.isFastRequest(2000) returns true, the same gate
            // used by download and share.
            if (ClickUtil.isFastRequest(2000)) {
                // A null link ends the click with no message.
                val link = KuCache.getInstance().getShareAppLink() ?: return@setOnClickListener
                // The success message appears only when the copy call returns true.
                if (copyTextToClipboard(link, it, false)) {
                    val msg = AppApplication.applicationContext.getString(R.string.dialog_share_copy_sucess)
                    showMessageLog(msg)
                }
            }
        }

        // 下載
        vDownload.setOnClickListener {
            if (ClickUtil.isFastRequest(2000)) {
                // The name has one-second resolution, so every save in a later second produces a
                // new file name.
                imageQRCodeName =
                    SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.CHINA).format(System.currentTimeMillis()) +
                            "_qrCode.jpg"

                // No file is written on this click; the user has to tap again once downloadBmp has
                // been set.
                if (downloadBmp == null) { // 如果還沒生成好，顯示loading畫面
                    KuDialogHelper.showLoadingDialog()
                } else {
                    // Writes the JPEG into the app's external files folder first; the Uri built
                    // below points to that file.
                    saveToStorage(downloadBmp!!)

                    val externalFilesDirE =
                        getExternalFilesDirE(
                            AppApplication.applicationContext,
                            StorageDirectory
                        ) + '/' + imageQRCodeName
                    // From Android N (API 24) on, a FileProvider content Uri is built for the
                    // file; older versions parse the raw path string.
                    val imageUri =
                        if (Build.VERSION_CODES.N <= Build.VERSION.SDK_INT) {
                            FileProvider.getUriForFile(
                                AppApplication.applicationContext,
                                "com.obestseed.ku.id.fileprovider",
                                File(externalFilesDirE)
                            )
                        } else {
                            Uri.parse(externalFilesDirE)
                        }


                    // 移動到相簿資料夾
                    val rootPath = Environment.DIRECTORY_DCIM
                    // The success message appears only when the move into DCIM returns true.
                    if (FileChooser.moveToTargetFolder(
                            AppApplication.applicationContext, imageUri, rootPath,
                            imageQRCodeName
                        )
                    ) {
                        val msg = AppApplication.applicationContext.getString(R.string.dialog_share_download_sucess)
                        showMessageLog(msg)
                    }
                }
            }
        }

        // 分享
        vShare.setOnClickListener {
            if (ClickUtil.isFastRequest(2000)) {
                // The dialog closes before either share path runs.
                this.dismiss()

                // Chooses between the listener's own share list and the system send intent in
                // shareToApp.
                if (isShareAppWithList) {
                    this.listener.shareAppWithList()
                } else {
                    shareToApp()
                }
            }
        }
    }

    /**
     * 產生QRCode圖片
     */
    fun generateQrCodeImg(url: String?, ctx: Context) {
        // A null url starts no work, so downloadBmp stays null and the download button keeps
        // showing only the loading dialog.
        if (url == null) {
            return
        }

        // Runs off the main thread; the only view update is posted back through runOnUiThread
        // below. If generateQrCodeBitmap returns null, the job ends and downloadBmp is unchanged.
        JobManager.getService().execute {
            // 產生QRCode
            val size =
                AppApplication.applicationContext.resources.getDimensionPixelSize(R.dimen.share_app_qr_code_width)
            // 兩個參數分別是產生圖形的寬和高
            var qrBitmap = QrCodeUtil.generateQrCodeBitmap(
                url,
                size,
                size
            ) ?: return@execute

            // QRCode for Logo
            qrBitmap = addLogoAndStroke(qrBitmap, R.drawable.svg_ic_img_kulogo)

            // Decodes the poster background that setQrCodePicture draws the QR onto.
            val saveBitmap = BitmapFactory.decodeResource(context.resources, R.drawable.img_share_app_save)

            // 外面背景
            downloadBmp = setQrCodePicture(
                saveBitmap,
                qrBitmap
            )

            // 如果是在首頁執行才回主執行緒更新畫面
            if (ctx is MainActivityKt) {
                // The on-screen view gets the framed QR with its logo, not the poster; the poster
                // is used only for downloading.
                ctx.runOnUiThread {
                    ivQrCode.setImageBitmap(qrBitmap) // 真正的QRCode圖片
                }
            }
        }
    }

    /**
     * 增加logo和邊框
     */
    private fun addLogoAndStroke(bm: Bitmap, logoDrawableId: Int): Bitmap {
        // Logo
        val logoBitmap = getLogoBitmap(logoDrawableId)
        // QRCode
        val qrCodeWidth = bm.width
        // The output has the same size as the input QR, so the frame is made by shrinking the code
        // inside it.
        val qrCodeHeight = bm.height
        // Logo
        val logoWidth = logoBitmap.width
        val logoHeight = logoBitmap.height

        // 边距
        val margin = AppApplication.convertDpToPixel(context, 7)
        // 创建二维码和边框的合成图
        val combinedBitmap = Bitmap.createBitmap(qrCodeWidth, qrCodeHeight, bm.config)
        // 创建一个 Canvas 对象
        val canvas = Canvas(combinedBitmap)

        // 在作品的空白区域绘制边框
        val paint = Paint()
        // White fill forms the frame visible around the inset QR code.
        paint.color = ContextCompat.getColor(context, R.color.colorWhite)
        // 增加圓角
        paint.pathEffect = CornerPathEffect(
            context.resources.getFloat(R.dimen.share_app_qr_code_corner)
        )
        // The CornerPathEffect from share_app_qr_code_corner rounds the corners of this filled
        // rectangle.
        canvas.drawRect(Rect(0, 0, combinedBitmap.width, combinedBitmap.height), paint)

        // 绘制二维码
        canvas.save()
        // A null source rect scales the whole QR into the inset rect. Example: a 600px code with a
        // 21px margin is drawn into 21..579, a 558px square.
        canvas.drawBitmap(
            bm,
            null,
            Rect(margin, margin, bm.width - margin, bm.height - margin),
            null
        )

        // 绘制logo
        canvas.save()
        // Centers the logo. Example: a 100x60 logo on 600px is drawn at (250, 270). The x value
        // uses integer division, the y value float division.
        canvas.drawBitmap(
            logoBitmap,
            ((combinedBitmap.width - logoWidth) / 2).toFloat(),
            (combinedBitmap.height - logoHeight) / 2f,
            null
        )

        canvas.restore()

        // 返回合成的二维码
        return combinedBitmap
    }

    /**
     * 外面背景圖
     */
    private fun setQrCodePicture(bm: Bitmap, qrBm: Bitmap): Bitmap {
        // Bitmap contains the image to be resized
        // Get the current width and height
        val qrCodeWidth = qrBm.width
        // Scale is 48% of the background width over the QR width. Example: a 1000px background and
        // a 600px QR give 0.8, so the QR becomes 480px wide.
        val qrCodeHeight = qrBm.height

        // Scale the QR code to 48% of the background width
        val scale = ((bm.width * 0.48) / qrCodeWidth).toFloat()

        // Setup the matrix
        val matrix = Matrix() // 創一個空的宣告 set像warpaffine
        // Uniform scale on both axes keeps the QR square; the filter flag passed to createBitmap
        // smooths the resize.
        matrix.postScale(scale, scale)

        // Create a new bitmap mutable from previous bitmap with scaled height and width
        val newQrCodeBitmap = Bitmap.createBitmap(
            qrBm, 0, 0, qrCodeWidth, qrCodeHeight, matrix, true
        )

        // Create the combined bitmap
        val combinedBitmap = Bitmap.createBitmap(
            bm.width, bm.height, Bitmap.Config.ARGB_8888
        )

        // 创建一个 Canvas 对象
        val canvas = Canvas(combinedBitmap)

        // 绘制背景
        canvas.drawBitmap(bm, 0f, 0f, null)

        // preDefined Margin
        val topMargin = bm.height * 0.41

        // 绘制二维码
        canvas.save()
        // Centered horizontally (1000px background and 480px QR give x = 260) and placed at 41% of
        // the background height.
        canvas.drawBitmap(
            newQrCodeBitmap,
            ((bm.width / 2) - (newQrCodeBitmap.width / 2)).toFloat(),
            topMargin.toFloat(), null
        )

        canvas.restore()

        // 返回合成的圖片
        return combinedBitmap
    }

    // 自定义函数来从Drawable资源中获取小尺寸Bitmap
    private fun getLogoBitmap(vectorDrawableId: Int): Bitmap {
        // When the drawable is null, the size falls back to 40dp by 20dp, still divided by 1.5.
        val vectorDrawable = ContextCompat.getDrawable(context, vectorDrawableId)
        // log圖片寬度
        val width = ((vectorDrawable?.intrinsicWidth
            ?: AppApplication.convertDpToPixel(context, 40)) / 1.5).toInt()
        // log圖片高度
        val height = ((vectorDrawable?.intrinsicHeight
            ?: AppApplication.convertDpToPixel(context, 20)) / 1.5).toInt()
        // Example: an intrinsic size of 90x60 gives a 60x40 bitmap. Both sizes must still be at
        // least 1 after the division, or createBitmap throws.
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        vectorDrawable?.setBounds(0, 0, width, height)

        // 在图标后面画上色块
        val iconBackground = Bitmap.createBitmap(
            width, (height * 0.6).toInt(), Bitmap.Config.ARGB_8888)
        // The white strip is 60% of the logo height; with 40px that is 24px.
        val backgroundCanvas = Canvas(iconBackground)
        backgroundCanvas.drawColor(ContextCompat.getColor(context, R.color.colorWhite)) // 自定义颜色

        // Centers the strip vertically: (40 - 24) / 2 = 8px from the top, so the drawable drawn
        // next sits on a white band.
        canvas.drawBitmap(iconBackground, 0f, ((height - height * 0.6) / 2).toFloat(), null)
        vectorDrawable?.draw(canvas)

        canvas.save()
        canvas.restore()

        return bitmap
    }

    /**
     * 儲存到手機
     */
    private fun saveToStorage(imageSave: Bitmap) {
        // Same path the download handler builds for the Uri, so both depend on imageQRCodeName
        // being set first.
        val fileName =
            getExternalFilesDirE(
                AppApplication.applicationContext,
                StorageDirectory
            ) + '/' + imageQRCodeName

        // Opened outside the try, so an error opening the file propagates to the click handler.
        // Only compress errors are logged here.
        val out = FileOutputStream(fileName)

        try {
            // JPEG at quality 100; the stream is flushed and closed in finally whether or not
            // compress succeeds.
            imageSave.compress(Bitmap.CompressFormat.JPEG, 100, out)
        } catch (e: Exception) {
            e.printStackTrace()
            Constant.LOGGER.info("saveToStorage Error :{}", e)
        } finally {
            out.flush()
            out.close()
        }
    }

    /**
     * 專案路徑
     */
    private fun getExternalFilesDirE(ctx: Context, type: String): String {
        // Strips one leading slash so the value is passed to getExternalFilesDir as a plain folder
        // name.
        var newType = type
        if (newType.startsWith("/")) {
            newType = newType.drop(1)
        }

        // Returns the app-specific external folder for the type; when that is null, a fixed path
        // string built with the same folder name is used instead.
        return ctx.getExternalFilesDir(newType)?.absolutePath
            ?: "/storage/emulated/0/Android/data/com.obestseed.ku.id/files/$newType"
    }

    /**
     * 分享給App (直接叫出來清單)
     */
    private fun shareToApp() {
        val shareIntent = Intent()
        // 聲明一個Intent，設置方法為send
        shareIntent.action = Intent.ACTION_SEND
        // Sends plain text: the message prefix followed by the share link, or the prefix alone
        // when the link is null.
        shareIntent.type = "text/plain"
        // 訊息內容
        val preString = AppApplication.applicationContext.getString(R.string.dialog_share_send_msg)
        shareIntent.putExtra(
            Intent.EXTRA_TEXT,
            preString + (KuCache.getInstance().getShareAppLink() ?: "")
        )

        // Starts the send intent directly from the dialog's context, without wrapping it in a
        // chooser.
        ContextCompat.startActivity(context, shareIntent, null)
    }

    /**
     * 顯示通知訊息
     */
    private fun showMessageLog(message: String) {
        // Shows the message, then posts its own hide after ShowLogDelayMillis (1000 ms).
        tvMessage.text = message
        tvMessage.visibility = View.VISIBLE
        // 1 秒後隱藏訊息
        tvMessage.postDelayed({
            tvMessage.visibility = View.GONE
        }, ShowLogDelayMillis)
    }

    /**
     * 伴生對象默認靜態
     */
    companion object {
        /**
         * How long showMessageLog keeps the message visible, in milliseconds.
         */
        private const val ShowLogDelayMillis: Long = 1000 // 顯示時間
        /**
         * Folder name under the app's external files directory where QR images are written before
         * the move.
         */
        private const val StorageDirectory = "Picture" // 專案路徑
        /**
         * Read by the share button to pick the listener path or shareToApp.
         */
        private const val isShareAppWithList: Boolean = true // 選分享的路徑
    }

    /**
     * 自定義外部interface
     */
    fun interface OnDialogListener {
        /**
         * Called after the dialog is dismissed, when the share button takes the listener path.
         */
        fun shareAppWithList() // App內建分享功能 -> 顯示當下可分享APP點選後顯示內容
    }
}
