/*
 * Describes one payment option from the API and lets it travel inside an Android Parcel.
 * writeToParcel writes the fields in a fixed order, and Creator.createFromParcel reads them back
 * in that same order through the constructor. Adding, removing or moving a property means changing
 * both places in step. CREATOR exposes the Creator to the platform.
 */
package net.ku.ku.data.api.response

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.SerializedName

class GetPaymentResItem(
    @SerializedName("PaymentID")
    var paymentID: String? = "",

    //描述
    @SerializedName("Description")
    var description: String? = "",

    @SerializedName("Parameter1")
    var parameter1: String? = "",
    @SerializedName("AccountBookGUID")
    var accountBookGUID: Int? = null,
    @SerializedName("AccountName")
    var accountName: String? = "",
    @SerializedName("AccountNumber")
    var accountNumber: String? = "",
    @SerializedName("BankBranchName")
    var bankBranchName: String? = "",
    @SerializedName("TransferCardNumber")
    var transferCardNumber: String? = "",

    @SerializedName("IsBackup")
    var isBackup: Boolean = false,

    //QRCode图片地址
    @SerializedName("QRCodeFilePath")
    var qrCodeFilePath: String? = "",

    //是否是其他银行，0表示同行，1表示跨行
    @SerializedName("IsOtherBank")
    var isOtherBank: Boolean = false,

    //開始時間(前台銀行資訊時需要判斷時間)
    @SerializedName("StartTime")
    var startTime: String? = null,

    //結束時間(前台銀行資訊時需要判斷時間)
    @SerializedName("EndTime")
    var endTime: String? = null,

    //维护信息
    @SerializedName("MaintainMessage")
    var maintainMessage: String? = null,

    var realData: Boolean = true //是否是真实数据
) : Parcelable {
    /**
     * Returns 0 because no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(out: Parcel, flags: Int) {
        out.writeString(paymentID)
        out.writeString(description)
        out.writeString(parameter1)
        // A nullable Int is written as a flag and then the value. Null writes just 0, and 42
        // writes 1 then 42.
        if (accountBookGUID == null) {
            out.writeInt(0)
        } else {
            out.writeInt(1)
            out.writeInt(accountBookGUID!!)
        }
        out.writeString(accountName)
        out.writeString(accountNumber)
        out.writeString(bankBranchName)
        out.writeString(transferCardNumber)
        // Booleans travel as ints, 1 for true and 0 for false. Reading treats any non-zero int as
        // true.
        out.writeInt(if (isBackup) 1 else 0)
        out.writeString(qrCodeFilePath)
        out.writeInt(if (isOtherBank) 1 else 0)
        // These nullable strings can be null, and readString returns them as null.
        out.writeString(startTime)
        out.writeString(endTime)
        out.writeString(maintainMessage)
        // realData is written last and must stay the final readInt in createFromParcel.
        out.writeInt(if (realData) 1 else 0)
    }

    class Creator : Parcelable.Creator<GetPaymentResItem> {
        override fun createFromParcel(parcel: Parcel): GetPaymentResItem {
            // Arguments are positional and must match the write order exactly. The inline if reads
            // the flag int first and reads the GUID only when the flag is non-zero.
            return GetPaymentResItem(
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                if (parcel.readInt() == 0) null else parcel.readInt(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readInt() != 0,
                parcel.readString(),
                parcel.readString(),
                parcel.readString(),
                parcel.readInt() != 0
            )
        }

        override fun newArray(size: Int): Array<GetPaymentResItem?> {
            return arrayOfNulls(size)
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GetPaymentResItem> = Creator()
    }
}
