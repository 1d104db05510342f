/*
 * Describes an existing deposit transaction: its type and amount, a QR code path with its display
 * flag and image mode, timing values and a border type, all mapped by Gson.
 */
package net.ku.ku.data.api.response

import com.google.gson.annotations.SerializedName
import java.math.BigDecimal

/**
 * Has no default values, so Gson leaves any key missing from the JSON as null or zero despite the
 * non-null types.
 */
data class CheckExistTransactionRecordsResp(
    @SerializedName("DepositType")
    val depositType: Int,
    @SerializedName("DepositAmount")
    val depositAmount: BigDecimal,
    @SerializedName("IsDisplayQRCodeFilePath")
    val isDisplayQRCodeFilePath: Boolean,
    @SerializedName("QRCodeFilePath")
    val qrCodeFilePath: String,
    @SerializedName("TotalTime")
    val totalTime: Int,
    @SerializedName("QRCodeImageMode")
    val qrCodeImageMode: Int,
    @SerializedName("FinalTime")
    val finalTime: String,
    @SerializedName("ShowBorderType")
    val showBorderType: Int
)
