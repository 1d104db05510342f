/*
 * Wraps a single non-null Int field, NoticesId.
 */
package net.ku.ku.module.ts.data.api.response

data class GetFindMessageLastIDResp(
    var NoticesId: Int
)
