package com.ob.cslive.model

import com.google.gson.annotations.SerializedName

/**
 * Data is null when the response carries no "Data" object, so callers must check it before reading
 * the file name or path.
 */
class UploadResponse(
    @SerializedName("Data") val Data: SuccessData? = null
) {
    data class SuccessData(
        @SerializedName("FileName") val FileName: String,
        @SerializedName("FilePath") val FilePath: String
    )
}
