/*
 * Sends one SMWsAction over programWs in the order recorded in rs.sendCheckList, a deque shared by
 * all these sends and locked by synchronizing on it. Each run first awaits an optional deferred
 * callback, then, under the lock, sends at once if its action is at the head, flushing any parked
 * sends that follow; otherwise it parks itself in rs.doSendList for an earlier sender to flush.
 */
package net.ku.sm.data

import kotlinx.coroutines.CoroutineScope
import net.ku.ku.module.common.jobScheduler.PromiseD
import net.ku.sm.service.Callback
import net.ku.sm.service.req.SMWsAction

internal class RepoRsSendPRsClosure<K>(private val createCallback: PromiseD<out Result<Callback<*, K>?>>?, private val rs: Repo.Rs, private val action: SMWsAction) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        var callback: Callback<*, K>? = null
        // A null createCallback leaves callback null, so the action is still sent, just without a
        // callback.
        val result = createCallback?.await()
        result?.let {
            result.exceptionOrNull()?.let {
                // On failure the action leaves the check list, so later actions are not held
                // waiting for it.
                synchronized(rs.sendCheckList) { rs.sendCheckList.remove(action) }
                throw it
            }
            callback = result.getOrNull()
        }

        // Example: check list [A,B,C]; B runs first, polls A, parks B and restores A. A then sends
        // A, polls B, sends the parked B, polls C, finds it unparked, and pushes C back.
        synchronized(rs.sendCheckList) {
            val exAction = rs.sendCheckList.poll()

            if (exAction == null || action == exAction) {
                rs.wsRepo.send2Server(rs.wsRepo.programWs, action, callback)

                if (rs.doSendList.isNotEmpty()) {
                    val nextAction = rs.sendCheckList.poll()

                    // An empty check list means nothing else is ordered ahead, so every parked
                    // send is flushed sorted by dc.
                    if(nextAction == null){
                        if(rs.doSendList.size > 1){
                            rs.doSendList.sortWith(WsRequestSendPRsComparator())
                        }

                        rs.doSendList.forEach { arg ->
                            rs.wsRepo.send2Server(rs.wsRepo.programWs, arg.first, arg.second)
                            rs.sendCheckList.remove(arg.first)
                        }

                        rs.doSendList.clear()
                    }else{

                        var doNextAction: SMWsAction? = nextAction

                        // Send queued actions in the order they appear in the check list
                        while (doNextAction != null) {
                            val nextDoAction = rs.doSendList.find { arg ->
                                arg.first == doNextAction
                            }

                            // The next action in line has not parked yet; restoring it at the head
                            // lets its own run send it and continue the flush.
                            if(nextDoAction == null){
                                rs.sendCheckList.addFirst(doNextAction)
                                return@synchronized
                            }

                            rs.doSendList.remove(nextDoAction)
                            rs.wsRepo.send2Server(rs.wsRepo.programWs, nextDoAction.first, nextDoAction.second)
                            doNextAction = rs.sendCheckList.poll()
                        }
                    }
                }
            }else {
                // Out of turn: park this send and put the polled head back so the recorded order
                // stays intact.
                rs.doSendList.add(Pair(action, callback))
                rs.sendCheckList.addFirst(exAction)
            }
        }
    }
}
