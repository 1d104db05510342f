package net.ku.ku.module.ts.data.rs.request

/**
 * Immutable request carrying action, ball, aid, gid, date and asn.
 */
data class MoreMultiPassReq(
    val action:String,
    val ball:String,
    val aid:String,
    val gid:String,
    val date:String,
    val asn:Long
)
