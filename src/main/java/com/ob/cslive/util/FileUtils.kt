package com.ob.cslive.util

import android.content.ContentResolver
import android.content.Context
import android.net.Uri
import android.provider.MediaStore
import android.provider.OpenableColumns
import java.io.File
import java.util.Locale

object FileUtils {

    /** The FileProvider authority; the chat room sets it to "<package>.fileprovider". */
    var AUTHORITY: String = ""

    /**
     * A file system path for the Uri: the path of a file Uri, or the DATA column a content
     * provider gives; null when there is none.
     */
    @JvmStatic
    fun getPath(context: Context, uri: Uri?): String? {
        if (uri == null) return null
        if (ContentResolver.SCHEME_FILE == uri.scheme) return uri.path
        if (ContentResolver.SCHEME_CONTENT != uri.scheme) return null
        return try {
            context.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DATA), null, null, null)?.use {
                val index = it.getColumnIndex(MediaStore.MediaColumns.DATA)
                if (index >= 0 && it.moveToFirst()) it.getString(index) else null
            }
        } catch (e: Exception) {
            null
        }
    }

    /** Size in bytes: the file's length, or the SIZE the provider gives; 0 when unknown. */
    @JvmStatic
    fun getSizeFromUri(context: Context, uri: Uri): Long {
        if (ContentResolver.SCHEME_FILE == uri.scheme) return File(uri.path ?: return 0).length()
        return try {
            context.contentResolver.query(uri, arrayOf(OpenableColumns.SIZE), null, null, null)?.use {
                val index = it.getColumnIndex(OpenableColumns.SIZE)
                if (index >= 0 && it.moveToFirst() && !it.isNull(index)) it.getLong(index) else 0L
            } ?: 0L
        } catch (e: Exception) {
            0L
        }
    }
}

/** A byte count for people, e.g. 1536 gives "1.50 KB" and 3145728 gives "3.00 MB". */
fun getFileSize(file: Long): String {
    if (file < 1024) return "$file B"
    val units = arrayOf("KB", "MB", "GB")
    var size = file / 1024.0
    var unit = 0
    while (size >= 1024 && unit < units.size - 1) {
        size /= 1024
        unit++
    }
    return String.format(Locale.US, "%.2f %s", size, units[unit])
}
