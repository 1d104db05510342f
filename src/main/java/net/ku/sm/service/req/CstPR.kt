/*
 * Gson request body for the action cstPR, carrying mode and drt; @Keep stops code shrinkers from
 * removing or renaming it.
 */
package net.ku.sm.service.req

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
@Suppress("UNUSED")
data class CstPR(
    @SerializedName("mode") val mode: Int,
    @SerializedName("drt") val drt: Int,
    @SerializedName("keepL") val keepL: Int = 1
) : SMWsAction() {
    override val action: String = "cstPR"
}
