/*
 * Suspending callback that dismisses the compression dialog, if any, then passes the response ID
 * and destination file to addUploadVideoMsg. The scope is ignored.
 */
package com.ob.cslive

import java.io.File

import kotlinx.coroutines.CoroutineScope

internal class ChatRoomActivityProcessVideoClosure1x1x1x1(
    private val activity: ChatRoomActivity,
    private val responseID: String,
    private val desFile: File
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        activity.compressDialog?.dismiss()
        activity.addUploadVideoMsg(responseID, desFile)
    }
}
