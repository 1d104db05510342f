/*
 * cInfo request; action is a constructor parameter, so a caller may replace its default.
 */
package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

data class CInfo(
    @SerializedName("action") override val action: String = "cInfo"
): SMWsAction()
