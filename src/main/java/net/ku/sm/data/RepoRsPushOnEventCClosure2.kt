/*
 * Suspend function object that, when invoked, registers the given callback through
 * push.wsRepo.onEvent on the chatWs connection of wsRepo.
 */
package net.ku.sm.data

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.service.Callback
import net.ku.sm.service.push.EventAction

class RepoRsPushOnEventCClosure2<K : EventAction>(private val push: Repo.RsPush) : suspend (CoroutineScope, Callback<*, K>) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, K>) {
        push.wsRepo.onEvent(push.wsRepo.chatWs, callback)
    }
}
