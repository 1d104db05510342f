/*
 * Stand-in server (stubs/server): the calls of the member centre (MemberFragment): whether the
 * member is to be told about gift cash flow (a flag the stand-in keeps per member) and the app's
 * download link that the share dialog turns into a QR code.
 */
package net.ku.ku.standin

import java.util.WeakHashMap
import java.util.concurrent.ConcurrentHashMap

object MemberArea : StandIn.Area {
    class State {
        /** Accounts (lower case) to be told about gift cash flow on their next visit. */
        val alertGiftCashFlow: MutableSet<String> = ConcurrentHashMap.newKeySet()
    }

    private val states = WeakHashMap<StandIn, State>()

    fun state(s: StandIn): State = synchronized(states) { states.getOrPut(s) { State() } }

    override fun register(s: StandIn) {
        val st = state(s)
        s.api("GetIsMemberAlertGiftCashFlow") { call ->
            call.member?.let { s.data(st.alertGiftCashFlow.remove(it.account.lowercase())) } ?: gone(s)
        }
        s.api("GetShareAppDownloadUrl") { call ->
            call.member?.let { s.data(s.url + "/download/app") } ?: gone(s)
        }
    }

    private fun gone(s: StandIn) = s.error("4000", "Your session has ended, please sign in again")
}
