/*
 * Requests a purchase of private time using the caller's coin type, time and unit price, and fills
 * in member, site and device when built.
 */
package net.ku.sm.api.req

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

import net.ku.sm.data.SmCache
import net.ku.sm.value.SMConfig

data class PurchasePrivateTimeReq (
    @SerializedName("CoinType") val coinType: Int,
    @SerializedName("Time") val time: Int,
    @SerializedName("UnitPrice") val unitPrice: BigDecimal
) {
    /**
     * Declared in the body, so equals, hashCode and copy ignore these fields.
     */
    @SerializedName("Member") private val member: String? = SmCache.accountInfo?.member
    @SerializedName("Site") private val site: Int? = SmCache.accountInfo?.site
    @SerializedName("Device") private val device: String = SMConfig.deviceType
}
