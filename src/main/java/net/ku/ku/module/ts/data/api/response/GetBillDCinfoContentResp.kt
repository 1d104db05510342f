/*
 * Carries BillDCinfoContent, empty by default, and Downgrade, null by default; extends
 * BaseErrorResp.
 */
package net.ku.ku.module.ts.data.api.response

data class GetBillDCinfoContentResp(
    var BillDCinfoContent: String? = "",
    var Downgrade: String? = null
): BaseErrorResp()
