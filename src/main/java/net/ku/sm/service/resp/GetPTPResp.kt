/*
 * Holds a single decimal under the JSON key "val" and, unlike its sibling replies, no action tag.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

import java.math.BigDecimal

data class GetPTPResp(
    @SerializedName("val")
    val `val`: BigDecimal
)
