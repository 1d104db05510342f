/*
 * Holds deposit account details that Gson fills by the serialized names, and moves them between
 * Android components as a Parcelable. writeToParcel and CREATOR.createFromParcel must handle the
 * fields in the same order and with the same types, because a Parcel is read back in sequence with
 * no field names.
 */
package net.ku.ku.data.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 存款提款公司帳戶介面相關資料
 */
class DepositWebAccountData(
    @SerializedName("BankName")
    val bankName : String,          // 銀行
    @SerializedName("BankBranchName")
    val bankBranchName : String,    // 分行
    @SerializedName("AccountName")
    val accountName : String,       // 戶名
    @SerializedName("BankAccount")
    val bankAccount : String,       // 帳號
    @SerializedName("BankCodeID")
    val bankCodeID : String = "",   // 虛擬帳戶銀行代碼
    @SerializedName("IsDisplayEmail")
    val IsDisplayEmail : Boolean = false,
    @SerializedName("AccountEmail")
    val AccountEmail : String = "", // 主儲值虛擬帳戶對應玩家信箱
    @SerializedName("Amount")
    val amount : String,            // 儲值金額
    @SerializedName("IsFirstTime")
    var IsFirstTime : Boolean = false,  // 是否第一次綁定
    @SerializedName("DepositType")
    val DepositType : Int,          // 存款類型
    @SerializedName("TransactionNumber")
    var transactionNumber : String, // 交易編號
    @SerializedName("ExpiredTime")
    var expiredTime : Double = 0.0, // 虛擬帳戶到期時間
    @SerializedName("TimeLimit")
    var timeLimit : Float = 0F,     // 剩餘時間(小時)
    @SerializedName("CanDelete")
    var canDelete : Boolean = false,// 是否可刪除子虛擬帳戶
    @SerializedName("CycleValue")
    var cycleValue : Int = 0,    // 自動入帳週期, 是否為loop
) : Parcelable{

    /**
     * When a field is added, it must be written here and read in createFromParcel at the same
     * position.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(bankName)
        dest.writeString(bankBranchName)
        dest.writeString(accountName)
        dest.writeString(bankAccount)
        dest.writeString(bankCodeID)
        // Booleans are written as 1 or 0 and read back as true for any non-zero int.
        dest.writeInt(if (IsDisplayEmail) 1 else 0)
        dest.writeString(AccountEmail)
        dest.writeString(amount)
        dest.writeInt(if (IsFirstTime) 1 else 0)
        dest.writeInt(DepositType)
        dest.writeString(transactionNumber)
        dest.writeDouble(expiredTime)
        dest.writeFloat(timeLimit)
        dest.writeInt(if (canDelete) 1 else 0)
        dest.writeInt(cycleValue)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents() = 0

    companion object{
        /**
         * JvmField exposes CREATOR as a static field, which Android looks up by that name to
         * rebuild instances.
         */
        @JvmField
        val CREATOR = object : Parcelable.Creator<DepositWebAccountData>{

            override fun createFromParcel(source: Parcel): DepositWebAccountData {
                // Reads in exactly the writeToParcel order and passes the values by position, so
                // they must follow the constructor's parameter order. Each !! throws if the string
                // read back is null.
                return DepositWebAccountData(
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readString()!!,
                    source.readInt() != 0,
                    source.readString()!!,
                    source.readString()!!,
                    source.readInt() != 0,
                    source.readInt(),
                    source.readString()!!,
                    source.readDouble(),
                    source.readFloat(),
                    source.readInt() != 0,
                    source.readInt())
            }

            // Returns an array of nulls of the requested size.
            override fun newArray(size: Int): Array<DepositWebAccountData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
