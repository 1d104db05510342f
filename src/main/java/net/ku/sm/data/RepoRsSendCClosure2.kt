/*
 * Suspend function object that sends rs.action over the chatWs connection through
 * wsRepo.send2Server, passing along the supplied callback.
 */
package net.ku.sm.data

import kotlinx.coroutines.CoroutineScope
import net.ku.sm.service.Callback

class RepoRsSendCClosure2<K>(private val rs: Repo.Rs) : suspend (CoroutineScope, Callback<*, K>) -> Unit {
    override suspend fun invoke(scope: CoroutineScope, callback: Callback<*, K>) {
        rs.wsRepo.send2Server(rs.wsRepo.chatWs, rs.action, callback)
    }
}
