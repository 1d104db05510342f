/* Stand-in server (stubs/server): the calls of the start (StartActivity and its auto-login). */
package net.ku.ku.standin

object StartArea : StandIn.Area {
    override fun register(s: StandIn) {
        // Answers with the caller's address, or SC4001 with it when that address is restricted.
        s.api("CheckClientIPAddressIsAllowAccess") { call ->
            if (call.ip in s.restrictedIps) s.error("4001", call.ip) else s.data(mapOf("Message" to call.ip))
        }
        // Signs in a registered member with its password and hands out a new token.
        s.api("MemberSignIn") { call ->
            val member = s.members[call.str("AccountID").lowercase()]
            if (member == null || member.password != call.str("AccountPWD")) {
                s.error("4009", "Wrong account or password")
            } else {
                s.data(mapOf("Token" to s.signIn(member), "AID" to member.aid, "AccountID" to member.account,
                    "CellPhone" to member.cellPhone, "NickName" to member.account))
            }
        }
    }
}
