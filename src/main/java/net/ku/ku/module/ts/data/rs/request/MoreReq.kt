/*
 * Request carrying action, mode, ball, aid, gid and asn; mode and ball are read-only.
 */
package net.ku.ku.module.ts.data.rs.request

data class MoreReq(
    var action: String,
    val mode: Int,
    val ball: String,
    var aid: String,
    var gid: String,
    var asn: Long
)
