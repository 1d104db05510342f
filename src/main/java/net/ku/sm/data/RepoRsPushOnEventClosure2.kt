package net.ku.sm.data

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.service.Callback

class RepoRsPushOnEventClosure2(private val push: Repo.RsPush) : suspend (CoroutineScope, Callback) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, callback: Callback) {
        // Same as the nullable variant, but requires a callback.
        push.wsRepo.onEvent(push.wsRepo.programWs, callback)
    }
}
