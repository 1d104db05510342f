/* Stand-in server (stubs/server): the areas whose handlers it serves, one line per area. */
package net.ku.ku.standin

val AREAS: List<StandIn.Area> = listOf(
    StartArea,
    LoginArea,
    MemberArea,
    AccountArea,
    InfoArea,
    MoneyArea,
    ForwardGameArea,
    LgArea,
    TsArea,
    DepositArea,
    ChatArea,
    SmArea,
)
