package net.ku.ku.module.ts.data.rs.response

import net.ku.ku.module.ts.data.rs.rsBean.PassMenu
import net.ku.ku.module.ts.data.rs.rsBean.SportMenu

/*運彩菜單*/
data class MenuResp(
    var action: String,
    var asn: Long,
    var sn: Long,
    var rs: String,
    var topDsMenu: List<SportMenu>? = null,
    var topZdMenu: List<SportMenu>? = null,
    var passMenu: List<PassMenu>? = null,
    val server: String=""
)
