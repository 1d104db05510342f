/* Stand-in server (stubs/server): the client-IP check of the start (StartActivity). */
package net.ku.ku.standin

object StartArea : StandIn.Area {
    override fun register(s: StandIn) {
        // Answers with the caller's address, or SC4001 with it when that address is restricted.
        s.api("CheckClientIPAddressIsAllowAccess") { call ->
            if (call.ip in s.restrictedIps) s.error("4001", call.ip) else s.data(mapOf("Message" to call.ip))
        }
    }
}
