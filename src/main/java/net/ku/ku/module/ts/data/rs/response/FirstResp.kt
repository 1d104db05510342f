/*
 * Holds one parsed response with league details, sport and pass menus, sequence numbers and a page
 * string, plus a helper that turns that string into current and total page numbers.
 */
package net.ku.ku.module.ts.data.rs.response

import android.util.Pair

import net.ku.ku.module.ts.data.TSLeagueDetail
import net.ku.ku.module.ts.data.rs.rsBean.PassMenu
import net.ku.ku.module.ts.data.rs.rsBean.SportMenu

data class FirstResp(
    var action: String,
    var mode: Int,
    var ball: String,
    var date: String = "",
    var page: String,
    var asn: Long,
    var sn: Long,
    var data: List<TSLeagueDetail>,
    var topDsMenu: List<SportMenu>,
    var topZdMenu: List<SportMenu>,
    var passMenu: List<PassMenu>,
    val server: String = ""
){
    // Splits "current/total" into a pair; parts that cannot be parsed stay 0
    fun getPages(): Pair<Int, Int>{
        var cPages = 0
        var tPages = 0
        try{
           val pair = page.split("/")
            if (pair.isNotEmpty()){
               // Example: "3/10" gives (3, 10), while "3" sets cPages to 3, then pair[1] throws
               // and tPages stays 0.
               cPages = pair[0].toInt()
               tPages = pair[1].toInt()
            }
        }catch (e: Exception){}
        return      Pair(cPages, tPages)
    }
}
