/*
 * Listens for a DownloadManager completion broadcast and looks up the finished download by the id
 * carried in the intent. It shows a toast on success, or on failure a toast prefixed with the
 * numeric reason code. The receiver must be registered with a context before the download
 * finishes, and it removes itself from that context once the query returns a row.
 */
package com.ob.cslive

import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.widget.Toast

class ChatRoomAdapterDownloadThroughManagerReceiverClosure(
    private val downloadManager: DownloadManager
) :
    BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        val downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
        val query = DownloadManager.Query()
        query.setFilterById(downloadId)
        val cursor = downloadManager.query(query)
        // Unregistering happens for any status once a row is found; with no row the receiver stays
        // registered and waits for another broadcast.
        if (cursor.moveToFirst()) {
            val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
            if (DownloadManager.STATUS_SUCCESSFUL == status) {
                val uriString =
                    cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
                Toast.makeText(
                    context,
                    context.getString(R.string.cs_savetodownload),
                    Toast.LENGTH_SHORT
                )
                    .show()
            } else if (DownloadManager.STATUS_FAILED == status) {
                val reason =
                    cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_REASON))
                Toast.makeText(
                    context,
                    reason.toString() + ":" + context.getString(R.string.cs_download_fail),
                    Toast.LENGTH_SHORT
                )
                    .show()
            }
            context.unregisterReceiver(this)
        }
    }
}
