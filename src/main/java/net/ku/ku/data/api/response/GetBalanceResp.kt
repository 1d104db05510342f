/*
 * Reads the raw balance from JSON and also offers a whole-number view of it.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.BigDecimal.ZERO
import java.math.RoundingMode

class GetBalanceResp {
    @SerializedName("BalanceAmount")
    @JvmField
    val BalanceAmount: BigDecimal = ZERO

    /**
     * Rounds toward negative infinity, so 12.9 becomes 12 and -12.1 becomes -13.
     */
    val balanceAmount: BigDecimal
        get() = BalanceAmount.setScale(0, RoundingMode.FLOOR)
}
