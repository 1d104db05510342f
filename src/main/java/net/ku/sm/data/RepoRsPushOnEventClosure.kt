package net.ku.sm.data

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.service.Callback

class RepoRsPushOnEventClosure(private val push: Repo.RsPush) : suspend (CoroutineScope, Callback?) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, callback: Callback?) {
        // Subscribes to events on the program socket.
        push.wsRepo.onEvent(push.wsRepo.programWs, callback)
    }
}
