/*
 * Request carrying an action, date, mode, cart entries and asn.
 */
package net.ku.ku.module.ts.data.rs.request

data class CartReq(
    var action: String,
    var date: String,
    var mode: Int,
    var data: List<CartData>,
    var asn: Long
)
