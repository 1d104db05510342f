/*
 * Holds an id, count and value; showFsValue starts equal to fsValue, amount empty.
 */
package net.ku.ku.module.ts.data

import java.math.BigDecimal

class TSFSItem (var fsId: String, var fsCount: Int, var fsValue: BigDecimal) {
    var amount: String?=""
    var showFsValue: BigDecimal? = fsValue
}
