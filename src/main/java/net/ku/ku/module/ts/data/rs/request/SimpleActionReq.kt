/*
 * Request body with an action name and an optional asn that defaults to null.
 */
package net.ku.ku.module.ts.data.rs.request

data class SimpleActionReq(
    var action: String,
    var asn: Long? = null
)
