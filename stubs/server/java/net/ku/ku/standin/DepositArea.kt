/*
 * Stand-in server (stubs/server): the deposit page's parts that other areas' calls carry: the
 * deposit switches of GetCompetenceAppConfig (one a method MoneyArea offers) and the deposit
 * bulletins (news category 8) that GetRevealableNewsByMultipleCondition lists with the others.
 * The deposit calls themselves are answered in MoneyArea. Also the transfer screenshots a rebate
 * order's page uploads (UploadFiles), keyed by its PayNumber and PaywayID, which
 * CheckDepositRecordDetailExist and GetImageData then see.
 */
package net.ku.ku.standin

import java.util.WeakHashMap
import java.util.concurrent.CopyOnWriteArrayList

object DepositArea : StandIn.Area {
    /** A deposit bulletin, shown before the page of the deposit types it names. */
    class News(val id: String, val title: String, val content: String, val depositTypes: List<Int>)

    class State {
        val news = CopyOnWriteArrayList<News>()
        /** Uploaded screenshots (file name, Base64 content) per "PayNumber/PaywayID". */
        val uploads = java.util.concurrent.ConcurrentHashMap<String, MutableList<Pair<String, String>>>()
    }

    private val states = WeakHashMap<StandIn, State>()

    fun state(s: StandIn): State = synchronized(states) { states.getOrPut(s) { State() } }

    override fun register(s: StandIn) {
        val st = state(s)
        fun files(key: String) = st.uploads.getOrPut(key) { CopyOnWriteArrayList() }
        s.api("UploadFiles") { c ->
            c.member ?: return@api s.error("4000", "Your session has ended, please sign in again")
            val sent = c.body.getAsJsonArray("Files")?.map { it.asJsonObject } ?: emptyList()
            if (sent.isEmpty() || c.str("PayNumber").isEmpty()) return@api s.error("1001", "No file")
            val list = files(c.str("PayNumber") + "/" + c.str("PaywayID"))
            s.data(sent.map { f ->
                val name = f.get("FileName")?.asString.orEmpty()
                if (name.substringAfterLast('.').lowercase() !in listOf("jpg", "jpeg", "png")) mapOf("Uploaded" to 0, "Error" to mapOf("Message" to "Only jpg and png files"))
                else { list += name to f.get("FileContent").asString; mapOf("Uploaded" to 1) }
            })
        }
        s.api("CheckDepositRecordDetailExist") { c ->
            val n = st.uploads[c.str("MerchantTN") + "/" + c.str("PaywayID")]?.size ?: 0
            s.data(mapOf("DetailExist" to (n > 0), "CNT" to n))
        }
        s.api("GetImageData") { c ->
            s.data(st.uploads[c.str("MerchantTN") + "/" + c.str("PaywayID")]?.lastOrNull()?.let { mapOf("ImageData" to it.second) })
        }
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
