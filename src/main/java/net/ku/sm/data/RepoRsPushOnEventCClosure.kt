package net.ku.sm.data

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.service.Callback

class RepoRsPushOnEventCClosure(private val push: Repo.RsPush) : suspend (CoroutineScope, Callback?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, callback: Callback?) {
        // Subscribes to events on the chat socket.
        push.wsRepo.onEvent(push.wsRepo.chatWs, callback)
    }
}
