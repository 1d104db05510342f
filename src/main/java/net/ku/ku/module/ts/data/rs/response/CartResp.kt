/*
 * Response whose data is a list of CartData, each pairing ball, aid, gid and oid with a
 * TSOddsDetail.
 */
package net.ku.ku.module.ts.data.rs.response

import net.ku.ku.module.ts.data.TSOddsDetail

data class CartResp(
    val action: String,
    val date: String,
    val mode: Int,
    val data: List<CartData>,
    val server: String = ""
) {

    data class CartData(
        val ball: String,
        val aid: String,
        val gid: String,
        val oid: String,
        val odds: TSOddsDetail
    )
}
