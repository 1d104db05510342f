/*
 * Request body whose only field is keepL, defaulting to 1, with the action firstLike.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class FirstLike(

    @SerializedName("keepL")
    val keepL: Int = 1
) : SMWsAction() {
    @SerializedName("action")
    override val action: String = "firstLike"
}
