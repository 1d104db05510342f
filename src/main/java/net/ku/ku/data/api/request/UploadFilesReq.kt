/*
 * Request body extending BaseReq that Gson serializes as a list of nested FileModel entries, each
 * a file name and content string, plus a deposit type, pay number and payway ID; FileModel and its
 * FileContent field carry MaskTag annotations.
 */
package net.ku.ku.data.api.request

import com.google.gson.annotations.SerializedName

import net.ku.ku.value.MaskTag

class UploadFilesReq(
    /** 上傳檔案物件 */
    @SerializedName("Files")
    val Files: ArrayList<FileModel>,
    /** 存取類型 */
    @SerializedName("DepositType")
    val DepositType: Int,
    /** 金流編號 */
    @SerializedName("PayNumber")
    val payNumber: String,
    /** 付款方式 */
    @SerializedName("PaywayID")
    val PaywayID: String
): BaseReq() {
    /** 檔案上傳物件 */
    @MaskTag(isSpecial = true)
    data class FileModel(
        /** 上傳檔名 */
        @SerializedName("FileName")
        val FileName: String,
        /** 檔案內容 */
        @MaskTag
        @SerializedName("FileContent")
        val FileContent: String
    )
}
