/*
 * Immutable request carrying action, ball, date and asn values.
 */
package net.ku.ku.module.ts.data.rs.request

data class CtMultiPassReq(
    val action: String,
    val ball: String,
    val date: String,
    val asn: Long
)
