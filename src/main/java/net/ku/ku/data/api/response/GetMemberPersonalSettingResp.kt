package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal
import java.math.RoundingMode

/**
 * Gson may bypass these constructor defaults, so Daylimit can end up null when the key is missing.
 */
class GetMemberPersonalSettingResp(
    @SerializedName("Daylimit") val Daylimit: BigDecimal = BigDecimal.ZERO,
    @SerializedName("DayCount") val DayCount: Int = 0,
    @SerializedName("IsOpen") val IsOpen: Int = 0
) {
    /**
     * Drops the fraction toward zero: 200.75 gives 200.
     */
    fun getDayLimitSd(): BigDecimal {
        return Daylimit.setScale(0, RoundingMode.DOWN)
    }
}
