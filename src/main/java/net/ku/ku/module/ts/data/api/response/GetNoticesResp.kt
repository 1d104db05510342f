/*
 * Maps the notices reply into a list of Notice entries. Each entry holds its content, a type code
 * and a creation time as strings.
 */
package net.ku.ku.module.ts.data.api.response

import com.google.gson.annotations.SerializedName

class GetNoticesResp : BaseErrorResp() {
    /**
     * Null, not an empty list, when the reply has no Notices key.
     */
    @SerializedName("Notices")
    var notices: List<Notice>? = null

    class Notice {
        /**
         * 公告內容
         */
        @SerializedName("s_f_content")
        var content: String = ""

        /**
         * 公告類型
         */
        @SerializedName("s_f_messagetype")
        var messageType: String = ""

        /**
         * 產生時間
         */
        @SerializedName("s_f_marqueedate")
        var marqueeDate: String = ""
    }
}
