/*
 * Wraps GQBillCountData, whose DDZ, YSC and TotalCount counts are all held as String; extends
 * BaseErrorResp.
 */
package net.ku.ku.module.ts.data.api.response

data class GetGQBillCountResp(
    var GQBillCount: GQBillCountData
) : BaseErrorResp() {
    data class GQBillCountData(
        var DDZ: String,
        var YSC: String,
        var TotalCount: String,
    )
}
