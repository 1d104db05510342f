/*
 * Response holding a list of TSLeagueDetail entries plus a page string, which getPages turns into
 * two integers.
 */
package net.ku.ku.module.ts.data.rs.response

import android.util.Pair
import net.ku.ku.module.ts.data.TSLeagueDetail

data class CTResp(
    var action: String,
    var mode: Int,
    var ball: String = "",
    var date: String,
    val asn: Long,
    val page: String,
    var sn: Long,
    var data: List<TSLeagueDetail>,
    val server: String = "",
) {
    /**
     * Splits page on "/": "2/5" gives (2, 5); "3" sets the first value, then indexing the missing
     * part throws and is caught, leaving (3, 0); non-numeric text gives (0, 0).
     */
    fun getPages(): Pair<Int, Int> {
        var umStat = 0
        var modPage = 0

        try {
            val pages = page.split("/")
            if (pages.isNotEmpty()) {
                umStat = pages[0].toInt()
                modPage = pages[1].toInt()
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
        return Pair(umStat, modPage)
    }
}
