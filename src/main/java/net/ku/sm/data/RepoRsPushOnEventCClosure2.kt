package net.ku.sm.data

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.service.Callback

class RepoRsPushOnEventCClosure2(private val push: Repo.RsPush) : suspend (CoroutineScope, Callback?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, callback: Callback?) {
        // Same subscription to chat-socket events as the other chat variant.
        push.wsRepo.onEvent(push.wsRepo.chatWs, callback)
    }
}
