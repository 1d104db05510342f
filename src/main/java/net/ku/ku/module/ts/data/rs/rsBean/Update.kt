/*
 * Holds three optional identifiers, aid, gid and oid, each defaulting to null.
 */
package net.ku.ku.module.ts.data.rs.rsBean

data class Update(
    val aid: String? = null,
    val gid: String? = null,
    val oid: String? = null
)
