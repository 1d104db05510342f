/*
 * Turns a string into a black-and-white QR code bitmap. getBitMatrix encodes the text with error
 * correction level H and UTF-8, then enlarges each module into a square block by a whole-number
 * factor. generateQrCodeBitmap maps set bits to the black color resource and the rest to white.
 * Any failure is logged and returns null instead of throwing an exception.
 */
package net.ku.ku.util

import android.graphics.Bitmap

import androidx.core.content.ContextCompat

import com.google.zxing.EncodeHintType
import com.google.zxing.WriterException
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel
import com.google.zxing.qrcode.encoder.ByteMatrix
import com.google.zxing.qrcode.encoder.Encoder

import java.util.HashMap

import kotlin.math.max
import kotlin.math.min

import net.ku.ku.AppApplication
import net.ku.ku.R
import net.ku.ku.value.Constant

class QrCodeUtil {

    companion object {

        fun generateQrCodeBitmap(sourceUrl: String, width: Int, height: Int) : Bitmap? {
            try {
                // A null matrix is turned into a WriterException, so the same catch logs it and
                // the method returns null.
                val bitMatrix = getBitMatrix(sourceUrl, width, height) ?: throw WriterException("bitMatrix is null")
                val bitMatrixWidth = bitMatrix.width
                val bitMatrixHeight = bitMatrix.height
                // Row-major buffer: pixel (x, y) sits at y * width + x, which matches the stride
                // passed to setPixels.
                val pixels = IntArray(bitMatrixWidth * bitMatrixHeight) // Color
                for (y in 0 until bitMatrixHeight) {
                    for (x in 0 until bitMatrixWidth) {
                        if (bitMatrix[x, y]) {
                            pixels[y * bitMatrixWidth + x] = ContextCompat.getColor(AppApplication.applicationContext, R.color.colorBlack)
                        } else {
                            pixels[y * bitMatrixWidth + x] = ContextCompat.getColor(AppApplication.applicationContext, R.color.colorWhite)
                        }
                    }
                }
                val bitmap = Bitmap.createBitmap(bitMatrixWidth, bitMatrixHeight, Bitmap.Config.ARGB_8888)
                bitmap.setPixels(pixels, 0, bitMatrixWidth, 0, 0, bitMatrixWidth, bitMatrixHeight)
                return bitmap
            } catch (e: WriterException) {
                e.printStackTrace()
                Constant.LOGGER.info("toQrCodeBitmap Error :{}", e)
            }
            return null
        }

        private fun getBitMatrix(sourceUrl: String?, width: Int, height: Int): BitMatrix? {
            // QRCode 變數
            var bitMatrix: BitMatrix? = null
            var qrCodeMatrix: ByteMatrix? = null
            var outputWidth = 0
            var outputHeight = 0

            // ZXing Hints
            val hints: MutableMap<EncodeHintType, Any> = HashMap()
            hints[EncodeHintType.ERROR_CORRECTION] = ErrorCorrectionLevel.H // 設定糾錯等級
            hints[EncodeHintType.CHARACTER_SET] = "UTF-8"
            hints[EncodeHintType.MARGIN] = 0

            try {
                // 編碼產生QRCode的資料(QRCode的Matrix)
                val qrCode = Encoder.encode(sourceUrl, ErrorCorrectionLevel.H, hints) ?: throw Exception("QRCode is null")
                // 取得QRCode的Matrix
                qrCodeMatrix = qrCode.matrix ?: throw Exception("input is null")
                // 取得QRCode的寬與高
                val inputWidth = qrCodeMatrix.width
                val inputHeight = qrCodeMatrix.height
                // 設定圖片的寬與高('設定檔'與'原始資料'的最大值)
                outputWidth = max(width, inputWidth)
                outputHeight = max(height, inputHeight)

                // 計算輸出
                val multiple = min(outputWidth / inputWidth, outputHeight / inputHeight)
                val displayWidth = inputWidth * multiple
                val displayHeight = inputHeight * multiple
                bitMatrix = BitMatrix(displayWidth, displayHeight)
                var outputY = 0
                var inputY = 0
                while (inputY < inputHeight) {
                    var outputX = 0
                    var inputX = 0
                    while (inputX < inputWidth) {
                        // A module value of 1 is dark. Each dark module fills a
                        // multiple-by-multiple block whose top-left corner is at the current
                        // output position.
                        if (qrCodeMatrix[inputX, inputY].toInt() == 1) {
                            bitMatrix.setRegion(outputX, outputY, multiple, multiple)
                        }
                        inputX++
                        outputX += multiple
                    }
                    inputY++
                    outputY += multiple
                }

                // 回傳題圖
                return bitMatrix
            } catch (e: Exception) {
                Constant.LOGGER.error("toQrCodeBitmap {}", e)
            }
            return null
        }
    }


}
