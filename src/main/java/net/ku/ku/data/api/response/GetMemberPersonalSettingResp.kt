/*
 * Holds a personal daily-limit setting read through Gson; dayLimitSd truncates the limit toward
 * zero to a whole number, so 500.75 becomes 500.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.RoundingMode

class GetMemberPersonalSettingResp(
    @SerializedName("Daylimit") val daylimit: BigDecimal = BigDecimal.ZERO,
    @SerializedName("DayCount") val dayCount: Int = 0,
    @SerializedName("IsOpen") val isOpen: Int = 0
) {
    val dayLimitSd: BigDecimal get() {
        return daylimit.setScale(0, RoundingMode.DOWN)
    }
}
