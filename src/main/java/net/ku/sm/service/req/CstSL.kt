/*
 * Gson request body for the fixed action cstSL; backticks let the string property use the keyword
 * name val.
 */
package net.ku.sm.service.req

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class CstSL(
    @SerializedName("val") val `val`: String,
    @SerializedName("keepL") val keepL: Int = 1
) : SMWsAction() {
    @SerializedName("action") override val action: String = "cstSL"
}
