/*
 * After a video download succeeds, clears the record's downloading flag and redraws the whole list
 * so its row updates.
 */
package com.ob.cslive

import android.content.Context
import com.ob.cslive.model.azChatRoomRecord

internal class ChatRoomAdapterDownloadVideoOnDownloadSuccessClosure1x1(
    private val item: azChatRoomRecord,
    private val adapter: ChatRoomAdapter
) :
    (Context) -> Unit {
    override fun invoke(it: Context) {
        item.isDownloading = false
        adapter.notifyDataSetChanged()
    }
}
