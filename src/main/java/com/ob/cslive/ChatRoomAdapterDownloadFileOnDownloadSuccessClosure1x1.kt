/*
 * Runs after a document download succeeds. It clears the record's downloading flag, shows a
 * success toast and tries to open the saved file in another app with a view intent. The URI form
 * depends on the platform version, and the MIME type depends on the extension found in the message
 * text or URL. If no installed app can handle the intent, a second toast says so instead.
 */
package com.ob.cslive

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import android.widget.Toast
import androidx.core.content.FileProvider
import com.ob.cslive.model.azChatRoomRecord
import java.io.File

internal class ChatRoomAdapterDownloadFileOnDownloadSuccessClosure1x1(
    private val item: azChatRoomRecord,
    private val adapter: ChatRoomAdapter,
    private val docFile: File,
    private val url: String
) : (Context) -> Unit {
    override fun invoke(it: Context) {
        item.isDownloading = false
        Log.v(adapter.TAG, "docFile.length()=${docFile.length()}")
        Toast.makeText(adapter.context, adapter.context.getString(R.string.cs_download_success), Toast.LENGTH_SHORT).show()
        try {
            val intent = Intent(Intent.ACTION_VIEW)
            val data: Uri

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                data = FileProvider.getUriForFile(
                    adapter.mContext!!,
                    adapter.mContext?.getPackageName() + ".fileprovider",
                    docFile

                )
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

            } else {
                data = Uri.fromFile(docFile)
            }
            when {
                // Branches are tried top to bottom and the first substring match wins; a message
                // and URL with none of these extensions leave the intent without data or type.
                item.chatMessage!!.contains(".doc") -> {
                    intent.setDataAndType(data, "application/msword")
                }

                item.chatMessage!!.contains(".docx") -> {
                    intent.setDataAndType(data, "application/msword")
                }

                item.chatMessage!!.contains(".pdf") -> {
                    intent.setDataAndType(data, "application/pdf")
                }

                item.chatMessage!!.contains(".xls") -> {
                    intent.setDataAndType(data, "application/vnd.ms-excel")
                }

                item.chatMessage!!.contains(".xlsx") -> {
                    intent.setDataAndType(data, "application/vnd.ms-excel")
                }

                url.contains(".txt") -> {
                    intent.setDataAndType(data, "text/plain")
                }

            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            adapter.mContext?.startActivity(intent)
        } catch (e: ActivityNotFoundException) {
            Toast.makeText(
                adapter.context,
                adapter.context.getString(R.string.cs_no_canopen_file_application),
                Toast.LENGTH_SHORT
            )
                .show()
        }
    }
}
