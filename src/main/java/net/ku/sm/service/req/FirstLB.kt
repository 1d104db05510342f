/*
 * Request body of mode, value and keepL with the action firstLB; value is written under the JSON
 * key drt, not value.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class FirstLB(

    @SerializedName("mode")
    val mode: Int,                      // [FirstLBmode]

    @SerializedName("drt")
    val value: Int,                     // [FirstLBdrt]; 1:日, 2:週, 3:2週, 4:月

    @SerializedName("keepL")
    val keepL: Int = 1,
) : SMWsAction() {
    @SerializedName("action")
    override val action: String = "firstLB"
}
