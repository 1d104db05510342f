/*
 * Immutable request carrying only action, lang and asn values.
 */
package net.ku.ku.module.ts.data.rs.request

data class FirstReq(
    val action: String,
    val lang: String,
    val asn: Long
)
