/*
 * Mutable request carrying action, mode, ball and asn values.
 */
package net.ku.ku.module.ts.data.rs.request

data class CtReq(
    var action: String,
    var mode: Int,
    var ball: String,
    var asn: Long
)
