package net.ku.sm.service.req

import com.google.gson.annotations.SerializedName

/**
 * 由序號同步封包
 */
data class DiffPack(

    /**
     * @property sn 序號
     */
    @SerializedName("sn")
    val sn: Long,                       // (Long) 流水號
) : SMWsAction() {
    /**
     * @property action 執行動作
     */
    @SerializedName("action")
    override val action: String = "diffPack"
}
