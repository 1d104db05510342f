/*
 * Holds three BigDecimal amounts, each defaulting to zero, so a new result needs no null checks.
 */
package net.ku.ku.module.ts.data

import java.math.BigDecimal

data class BillNotesDateResult(
    var money: BigDecimal = BigDecimal.valueOf(0),
    var ty: BigDecimal = BigDecimal.valueOf(0),
    var result: BigDecimal = BigDecimal.valueOf(0)
)
