package net.ku.ku.data.bean

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

/**
 * 存款提款公司帳戶介面相關資料
 */
class DepositWebAccountData(
    @SerializedName("BankName")
    val BankName : String,          // 銀行
    @SerializedName("BankBranchName")
    val BankBranchName : String,    // 分行
    @SerializedName("AccountName")
    val AccountName : String,       // 戶名
    @SerializedName("BankAccount")
    val BankAccount : String,       // 帳號
    @SerializedName("BankCodeID")
    val BankCodeID : String = "",   // 虛擬帳戶銀行代碼
    @SerializedName("IsDisplayEmail")
    val IsDisplayEmail : Boolean = false,
    @SerializedName("AccountEmail")
    val AccountEmail : String = "", // 主儲值虛擬帳戶對應玩家信箱
    @SerializedName("Amount")
    val Amount : String,            // 儲值金額
    @SerializedName("IsFirstTime")
    var IsFirstTime : Boolean = false,  // 是否第一次綁定
    @SerializedName("DepositType")
    val DepositType : Int,          // 存款類型
    @SerializedName("TransactionNumber")
    var TransactionNumber : String, // 交易編號
    @SerializedName("ExpiredTime")
    var ExpiredTime : Double = 0.0, // 虛擬帳戶到期時間
    @SerializedName("TimeLimit")
    var TimeLimit : Float = 0F,     // 剩餘時間(小時)
    @SerializedName("CanDelete")
    var CanDelete : Boolean = false,// 是否可刪除子虛擬帳戶
    @SerializedName("CycleValue")
    var CycleValue : Int = 0,    // 自動入帳週期, 是否為loop
) : Parcelable{

    /**
     * Booleans are written as Int 1 or 0 because the reader restores them with readInt() != 0,
     * keeping both sides symmetric.
     */
    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(BankName)
        dest.writeString(BankBranchName)
        dest.writeString(AccountName)
        dest.writeString(BankAccount)
        dest.writeString(BankCodeID)
        dest.writeInt(if (IsDisplayEmail) 1 else 0)
        dest.writeString(AccountEmail)
        dest.writeString(Amount)
        dest.writeInt(if (IsFirstTime) 1 else 0)
        dest.writeInt(DepositType)
        dest.writeString(TransactionNumber)
        // ExpiredTime as Double and TimeLimit as Float must keep these exact widths, matching
        // readDouble and readFloat below.
        dest.writeDouble(ExpiredTime)
        dest.writeFloat(TimeLimit)
        dest.writeInt(if (CanDelete) 1 else 0)
        dest.writeInt(CycleValue)
    }

    /**
     * No file descriptors are carried, so no special content flags are reported.
     */
    override fun describeContents() = 0

    companion object{
        @JvmField
        val CREATOR = object : Parcelable.Creator<DepositWebAccountData>{

            // Fields are read in exactly the order writeToParcel wrote them; reordering either
            // side shifts every later value into the wrong property.
            override fun createFromParcel(source: Parcel): DepositWebAccountData {
                // Each string uses !!, so a null String field written here would throw on restore;
                // defaults like BankCodeID = "" keep the optional ones non-null.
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

            override fun newArray(size: Int): Array<DepositWebAccountData?> {
                return arrayOfNulls(size)
            }
        }
    }
}
