/*
 * Suspend function object that sends its held request to the server through the request's own
 * wsRepo, chatWs and action, reporting back through a String-typed callback.
 */
package net.ku.sm.activity.view.beauty

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.data.Repo
import net.ku.sm.service.Callback

class BeautyRoomViewV2Closure(private val request: Repo.Rs) :
    suspend (CoroutineScope, Callback<*, String>) -> Unit {

    override suspend fun invoke(
        scope: CoroutineScope,
        callback: Callback<*, String>
    ) {
        with(request) {
            with(wsRepo) {
                send2Server(chatWs, action, callback)
            }
        }
    }
}
