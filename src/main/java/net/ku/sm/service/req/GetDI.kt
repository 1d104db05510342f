package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

/** 中獎公告 */
data class GetDI(
    @SerializedName("action") override val action: String = "getDI"
) : SMWsAction()
