/*
 * Gson-mapped event holding a list of Ints as its menu, with action and sequence number; cachePk
 * keys every instance by action alone.
 */
package net.ku.sm.service.resp

import com.google.gson.annotations.SerializedName

data class UpdateMenuResp(
    @SerializedName("action")
    override val action: String = "updateMenu",
    @SerializedName("menu")
    val menu: List<Int>,
    @SerializedName("sn")
    override val sn: Long
) :
    BaseEventResp {
    override fun cachePk(): String {
        return action
    }
}
