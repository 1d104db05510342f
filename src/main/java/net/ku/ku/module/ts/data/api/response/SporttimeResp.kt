/*
 * Pairs a result flag with a time string; equality compares both fields.
 */
package net.ku.ku.module.ts.data.api.response

data class SporttimeResp (
    var UpResult :Boolean,
    var SportTime :String
)
