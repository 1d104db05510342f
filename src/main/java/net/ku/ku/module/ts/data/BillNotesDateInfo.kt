/*
 * Holds a week title with its bill entries; list is declared in the body, so it stays out of
 * equals and copy.
 */
package net.ku.ku.module.ts.data

import net.ku.ku.module.ts.data.api.response.GetHistoryBillInfoResp

data class BillNotesDateInfo(
    var weekTitle: String? = ""
) {
    var list: List<GetHistoryBillInfoResp.BillNotesDateInfo> = ArrayList()
}
