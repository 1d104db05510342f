/*
 * Reads file metadata, bitmaps and EXIF rotation from content URIs and file paths, and moves a
 * file into a shared folder. getFileData and the Uri extensions query the content resolver with a
 * full projection and read the first row through the private column helpers, closing the cursor on
 * every path. moveToTargetFolder first buffers the source into a byte array, then creates the
 * destination according to API level: a MediaStore row on Q and later, or a public external file
 * otherwise. It hands that destination to copyToTargetFolder and deletes the source only after the
 * copy succeeds. Caught failures are logged and come back as null, 0 or false.
 */
package net.ku.ku.module.common.fileData

import android.content.ContentResolver
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.ParcelFileDescriptor
import android.provider.MediaStore
import android.provider.OpenableColumns
import androidx.core.content.FileProvider
import java.io.File
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import org.slf4j.Logger
import org.slf4j.LoggerFactory

/**
 * 檔案選擇器
 */
class FileChooser {

    companion object {
        val logger: Logger = LoggerFactory.getLogger(this::class.java)

        /**
         * Builds the name and size from the first row of the query on uri. Any exception is caught
         * and yields null, including a null cursor, an empty cursor (the read at position -1
         * throws) or a provider that lacks either OpenableColumns column.
         */
        @JvmStatic
        fun getFileData(uri: Uri, context: Context) : FileData? {
            var fileData: FileData? = null
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(uri, null, null,  null,  null)
                // Throwing here sends a null cursor to the same catch, so it yields null like any
                // other failure.
                cursor ?: throw Exception("Cursor is null")
                cursor.moveToFirst()
                val fileName = getFileName(cursor)
                val fileSize = getFileSize(cursor)
                fileData = FileData(uri, fileName, fileSize)
            } catch (e: Exception) {
                logger.error("getFileData error {}", e)
            } finally {
                cursor?.close()
            }
            return fileData
        }

        /**
         * Reads the current row; getColumnIndexOrThrow throws IllegalArgumentException when the
         * provider does not expose the column, and every caller catches it.
         */
        private fun getFileName(cursor: Cursor): String {
            val nameIndex: Int = cursor.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)
            return cursor.getString(nameIndex)
        }

        private fun getFileSize(cursor: Cursor): Long {
            val sizeIndex: Int = cursor.getColumnIndexOrThrow(OpenableColumns.SIZE)
            return cursor.getLong(sizeIndex)
        }

        /**
         * 取得檔案名稱
         */
        @JvmStatic
        fun Uri.getFileName(context: Context) : String? {
            // Unlike getFileData, a null cursor just leaves the result null. Inside the companion,
            // getFileName(cursor) resolves to the private Cursor overload and not to this
            // extension.
            var fileName: String? = null
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(this, null, null,  null,  null)
                if (cursor != null) {
                    cursor.moveToFirst()
                    fileName = getFileName(cursor)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
            }
            return fileName
        }

        /**
         * 取得檔案大小
         */
        @JvmStatic
        fun Uri.getFileSize(context: Context) : Long? {
            // Null comes back both when the query gives no cursor and when reading the size
            // throws, so null does not tell those cases apart.
            var fileSize: Long? = null
            var cursor: Cursor? = null
            try {
                cursor = context.contentResolver.query(this, null, null,  null,  null)
                if (cursor != null) {
                    cursor.moveToFirst()
                    fileSize = getFileSize(cursor)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                cursor?.close()
            }
            return fileSize

        }


        /**
         * 取得檔案圖片
         */
        @JvmStatic
        fun Uri.getBitmapFromUri(context: Context) : Bitmap? {
            var parcelFileDescriptor: ParcelFileDescriptor? = null
            return try {
                // A null descriptor returns null before any decode; the finally still runs but has
                // nothing to close.
                parcelFileDescriptor = context.contentResolver.openFileDescriptor(this, "r") ?: return null
                // decodeFileDescriptor returns null for data it cannot decode, so null can also
                // mean the content is not an image.
                BitmapFactory.decodeFileDescriptor(parcelFileDescriptor.getFileDescriptor())
            } catch (e: IOException) {
                // FileNotFoundException for an absent URI is an IOException and lands here; other
                // exception types are not caught.
                logger.error("getBitmapFromUri Exception: {}", e)
                null
            } finally {
                parcelFileDescriptor?.close()
            }
        }

        /**
         * 判斷相片是否旋轉
         * @return 回傳是否旋轉及旋轉的角度
         */
        @JvmStatic
        fun checkPhotoIsSpinBySDKQ(context: Context, uri: Uri) : Int {
            // MediaStore.setRequireOriginal exists only from API 29, so this method must run on Q
            // or later. It asks the provider for the original bytes, so the EXIF data is read from
            // them.
            val originalUri = MediaStore.setRequireOriginal(uri)

            var inputStream: InputStream? = null
            var exifInterface : ExifInterface? = null
            try {
                inputStream = context.contentResolver.openInputStream(originalUri)
                if (inputStream != null) {
                    exifInterface = ExifInterface(inputStream)
                }
            } catch (e: IOException) {
                logger.error("checkPhotoIsSpinBySDKQ Exception: {}", e)
            } finally {
                inputStream?.close()
            }

            // If the stream could not be opened or parsed, exifInterface stays null and the
            // orientation falls back to ORIENTATION_NORMAL, which gives 0.
            val orientation: Int = exifInterface?.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                ExifInterface.ORIENTATION_NORMAL) ?: ExifInterface.ORIENTATION_NORMAL
            // Only the three plain rotations map to degrees, e.g. ORIENTATION_ROTATE_270 gives
            // 270. Mirrored, transposed and transverse tags give 0, the same as normal, so 0 also
            // means not rotated.
            return when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> 90
                ExifInterface.ORIENTATION_ROTATE_180 -> 180
                ExifInterface.ORIENTATION_ROTATE_270 -> 270
                else -> 0
            }
        }

        /**
         * 判斷相片是否旋轉
         * @return 回傳是否旋轉及旋轉的角度
         */
        @JvmStatic
        fun checkPhotoIsSpin(path: String) : Int {
            try {
                // Path version of checkPhotoIsSpinBySDKQ with the same mapping; an unreadable file
                // throws IOException here and yields 0.
                val exifInterface = ExifInterface(path)
                val orientation: Int = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
                when (orientation) {
                    ExifInterface.ORIENTATION_ROTATE_180 -> return 180
                    ExifInterface.ORIENTATION_ROTATE_90 -> return 90
                    ExifInterface.ORIENTATION_ROTATE_270 -> return 270
                }
            } catch (e: IOException) {
                logger.error("checkPhotoIsSpin Exception: {}", e)
            }
            return 0
        }


        /**
         * 搬移檔案到目標資料夾
         * @param targetUri 來源檔案uri
         * @param movePath 目標資料夾路徑
         * @param fileName 儲存的檔名
         */
        @JvmStatic
        fun moveToTargetFolder(context: Context, targetUri: Uri, movePath: String, fileName: String) : Boolean {
            // The source is read whole into memory before any destination exists. Every early
            // false return leaves the source in place; only a completed copy reaches the delete.
            logger.info("move start")
            val resolver = context.contentResolver
            // copy target 轉ByteArray
            logger.info("targetUri to byteArray start")
            var inputStream: InputStream? = null
            val byteArray: ByteArray = try {
                // A null stream is turned into a NullPointerException so it shares the logged
                // false return with IO failures; the finally closes the stream on every path.
                inputStream = resolver.openInputStream(targetUri) ?: throw NullPointerException("openInputStream is Null")
                val fileSize = inputStream.available()
                ByteArray(fileSize).also { inputStream.read(it) }
            } catch (e: NullPointerException) {
                logger.error("targetUri to byteArray failed: {}", e)
                return false
            } catch (e: IOException) {
                logger.error("targetUri to byteArray failed: {}", e)
                return false
            } finally {
                inputStream?.close()
            }
            logger.info("targetUri to byteArray finish")


            /** 開啟存取權限後的寫入動作**/
            var uri: Uri
            // From API 29 the file is registered through MediaStore with a relative path and is
            // not written to a filesystem path.
            if (Build.VERSION_CODES.Q <= Build.VERSION.SDK_INT) {
                // The later update sends these same ContentValues again, so it rewrites
                // RELATIVE_PATH and DISPLAY_NAME as well as clearing IS_PENDING.
                val values = ContentValues()
                /** 設定要儲存的資料夾路徑**/
                values.put(MediaStore.Images.Media.RELATIVE_PATH, movePath)
                /** 設定要儲存的檔名**/
                values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                /** 標記, 表示自己是唯一對於這檔案的操作**/
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, true)
                /** insert()接著再次把uri指向我們剛剛指定的檔名與路徑**/
                uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values) ?: return false
                /** 複製檔案到重新命名資料夾 **/
                if (!copyToTargetFolder(resolver, byteArray, uri)) return false
                /** 標記線程做完事了**/
                values.put(MediaStore.Images.Media.IS_PENDING, false)
                /** 更新IS_PENDING為false**/
                resolver.update(uri, values, null, null)
            } else {
                // Below Q, movePath names a directory under the public external storage root, and
                // mkdirs creates it if it is missing.
                val file = File(Environment.getExternalStoragePublicDirectory(movePath), fileName)
                file.parentFile?.mkdirs()
                uri = when {
                    // Below API 24 the URI is the bare absolute path. From 24 on it comes from
                    // FileProvider, which needs a provider declared with the authority packageName
                    // plus .fileprovider and a path that covers this directory.
                    Build.VERSION_CODES.N > Build.VERSION.SDK_INT -> {
                        Uri.parse(file.absolutePath)
                    }
                    else -> {
                        FileProvider.getUriForFile(context, context.packageName + ".fileprovider", file)
                    }
                }
                /** 複製檔案到重新命名資料夾 **/
                if (!copyToTargetFolder(resolver, byteArray, uri)) return false
                context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://${file.absolutePath}")))
            }
            /** 刪除暫存檔案**/
            resolver.delete(targetUri, null, null)
            logger.info("move finish")
            return true
        }

        /**
         * copy檔案到目標資料夾
         */
        @JvmStatic
        fun copyToTargetFolder(resolver: ContentResolver, byteArray: ByteArray, writeUri: Uri) : Boolean {
            // Writes the whole array in one call; if openOutputStream returns null, the safe call
            // skips the write. An IOException logs and returns false, and the finally still
            // flushes and closes the stream.
            logger.info("copy start")
            var copySuccess = true
            var outputStream: OutputStream? = null
            try {
                outputStream = resolver.openOutputStream(writeUri).apply {
                    this?.write(byteArray)
                }
            } catch (e: IOException) {
                logger.error("copy failed: {}", e)
                copySuccess = false
                return copySuccess
            } finally {
                outputStream?.apply {
                    flush()
                    close()
                }
            }
            logger.info("copy finish")
            return copySuccess
        }
    }

}
