/*
 * Gson-serializable checkLive request carrying just the liveId to check.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class CheckLive(
    @SerializedName("liveId") val liveId: Int
): SMWsAction() {
    @SerializedName("action")
    override val action: String = "checkLive"
}
