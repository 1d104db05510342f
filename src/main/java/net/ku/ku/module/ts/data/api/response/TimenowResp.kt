/*
 * Wraps a single result flag; generated equals and copy use that flag alone.
 */
package net.ku.ku.module.ts.data.api.response

data class TimenowResp (
    var UpResult :Boolean
)
