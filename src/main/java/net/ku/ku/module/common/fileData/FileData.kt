/*
 * Holds a content URI with the display name and size that getFileData reads.
 */
package net.ku.ku.module.common.fileData

import android.net.Uri

data class FileData(
    val uri: Uri,
    val fileName: String,
    val fileSize: Long
)
