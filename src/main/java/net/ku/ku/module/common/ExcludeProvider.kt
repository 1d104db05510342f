/*
 * A ContentProvider whose only working method is getType: insert and query return null, update and
 * delete report zero rows, and nothing is stored.
 */
package net.ku.ku.module.common

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.webkit.MimeTypeMap

class ExcludeProvider : ContentProvider(){
    override fun onCreate(): Boolean = false

    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int = 0

    override fun getType(uri: Uri): String? {
        // The MIME type comes from the URI's file extension alone; for example a URI ending in
        // report.pdf gives pdf, which MimeTypeMap maps to its registered type, while a missing or
        // unknown extension yields null.
        val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())

        extension?.let {
            return MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension)
        }
        return null
    }
}
