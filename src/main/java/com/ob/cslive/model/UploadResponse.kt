/*
 * Maps an upload reply whose Data object holds the stored file's name and path. data stays null
 * when that key is absent.
 */
package com.ob.cslive.model

import com.google.gson.annotations.SerializedName

class UploadResponse(
    @SerializedName("Data") val data: SuccessData? = null
) {
    data class SuccessData(
        @SerializedName("FileName") val fileName: String,
        @SerializedName("FilePath") val filePath: String
    )
}
