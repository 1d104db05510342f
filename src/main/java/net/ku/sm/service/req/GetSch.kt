/*
 * Request with action "getSch" carrying integer lists "ls" and "ss", both empty by default.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class GetSch(
    @SerializedName("ls")
    val ls: List<Int> = emptyList(),
    @SerializedName("ss")
    val ss: List<Int> = emptyList()
) : SMWsAction() {
    override val action: String = "getSch"
}
