/*
 * Stand-in server (stubs/server): the deposit page's parts that other areas' calls carry: the
 * deposit switches of GetCompetenceAppConfig (one a method MoneyArea offers) and the deposit
 * bulletins (news category 8) that GetRevealableNewsByMultipleCondition lists with the others.
 * The deposit calls themselves are answered in MoneyArea.
 */
package net.ku.ku.standin

import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

object DepositArea : StandIn.Area {
    /** A deposit bulletin, shown before the page of the deposit types it names. */
    class News(val id: String, val title: String, val content: String, val depositTypes: List<Int>)

    class State {
        val news = CopyOnWriteArrayList<News>()
    }

    private val states = WeakHashMap<StandIn, State>()

    fun state(s: StandIn): State = synchronized(states) { states.getOrPut(s) { State() } }

    override fun register(s: StandIn) {
        state(s)
    }

    /** GetCompetenceAppConfig's deposit switches: 1 for each method on offer, 0 for the others. */
    fun statuses(s: StandIn): Map<String, Any> {
        val on = MoneyArea.state(s).methods.map { it.type }
        fun status(vararg types: Int) = if (types.any { it in on }) 1 else 0
        // Table1: the member's own switch of each (cash-flow type, function type) the deposit page lists.
        val table = listOf(Triple(3, 101, intArrayOf(106)), Triple(4, 107, intArrayOf(107, 115)), Triple(4, 104, intArrayOf(104)),
            Triple(4, 101, intArrayOf(101)), Triple(4, 103, intArrayOf(103)))
            .map { (cashFlow, function, types) -> mapOf("CashFlowType" to cashFlow, "FunctionType" to function, "IsOpen" to status(*types)) }
        return mapOf("OnlinePay" to status(106), "PromptPay" to status(107, 115), "ATMTransAccount" to status(104),
            "WebBankTransAccount" to status(101), "WireTransfer" to status(103), "IsAccountBookDeposit_P" to true, "Table1" to table)
    }

    /** The deposit bulletins, for a request that asks for category 8. */
    fun news(s: StandIn, c: StandIn.Call): List<Map<String, Any>> {
        if (c.body.getAsJsonArray("NewsCategorys")?.any { it.asInt == 8 } != true) return emptyList()
        return state(s).news.map {
            mapOf("NewsID" to it.id, "NewsTitle" to it.title, "NewsContent" to it.content, "NewsCategory" to 8, "DepositShowType" to 2,
                "NewsSubCategorys" to listOf("1"), "NewsDepositTypeList" to it.depositTypes.map { t -> t.toString() },
                "CreateTime" to "2026-12-01T10:00:00", "StartTime" to "2026-12-01T10:00:00", "EndTime" to "2027-12-01T10:00:00")
        }
    }
}
