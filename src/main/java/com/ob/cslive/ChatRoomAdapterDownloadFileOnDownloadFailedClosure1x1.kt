/*
 * Handles a failed document download by showing a short failure toast and dropping the file's name
 * from the adapter's download list.
 */
package com.ob.cslive

import android.content.Context
import android.widget.Toast
import java.io.File

internal class ChatRoomAdapterDownloadFileOnDownloadFailedClosure1x1(
    private val adapter: ChatRoomAdapter,
    private val docFile: File
) : (Context) -> Unit {
    override fun invoke(it: Context) {
        Toast.makeText(adapter.context, adapter.context.getString(R.string.cs_download_fail), Toast.LENGTH_SHORT).show()
        adapter.downloadList.remove(docFile.name)
    }
}
