/*
 * Describes one Alipay deposit log entry in public fields that Gson fills from JSON and that
 * Android's Parcelable mechanism can copy through a Parcel. writeToParcel flattens the nine fields
 * in a fixed order, and the protected constructor, reached through CREATOR, reads them back in
 * that same order.
 */
package net.ku.ku.data.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

public class GetMemberDepositLogAliPayByAccountIDResp implements Parcelable {

    @SerializedName("TransactionNumber")
    public String transactionNumber;

    @SerializedName("PayNumber")
    public String payNumber;

    @SerializedName("DepositAmount")
    public float depositAmount;

    @SerializedName("PayeeBankCodeID")
    public String payeeBankCodeID;

    @SerializedName("PayeeBankBranchID")
    public String payeeBankBranchID;

    @SerializedName("PayeeAccountName")
    public String payeeAccountName;

    @SerializedName("PayeeAccountNo")
    public String payeeAccountNo;

    @SerializedName("PayerAccountNo")
    public String payerAccountNo;

    @SerializedName("TransNo")
    public String transNo;

    /**
     * Reads must follow writeToParcel's order exactly, with the float third; moving a line in
     * either method shifts every later value into the wrong field.
     */
    protected GetMemberDepositLogAliPayByAccountIDResp(Parcel in) {
        this.transactionNumber = in.readString();
        this.payNumber = in.readString();
        this.depositAmount = in.readFloat();
        this.payeeBankCodeID = in.readString();
        this.payeeBankBranchID = in.readString();
        this.payeeAccountName = in.readString();
        this.payeeAccountNo = in.readString();
        this.payerAccountNo = in.readString();
        this.transNo = in.readString();
    }

    /**
     * Android's Parcelable contract looks up this static field by the name CREATOR to rebuild
     * instances, so it must stay public, static and keep that name.
     */
    public static final Creator<GetMemberDepositLogAliPayByAccountIDResp> CREATOR =
            new Creator<GetMemberDepositLogAliPayByAccountIDResp>() {
        @Override
        public GetMemberDepositLogAliPayByAccountIDResp createFromParcel(Parcel in) {
            return new GetMemberDepositLogAliPayByAccountIDResp(in);
        }

        @Override
        public GetMemberDepositLogAliPayByAccountIDResp[] newArray(int size) {
            return new GetMemberDepositLogAliPayByAccountIDResp[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(transactionNumber);
        dest.writeString(payNumber);
        dest.writeFloat(depositAmount);
        dest.writeString(payeeBankCodeID);
        dest.writeString(payeeBankBranchID);
        dest.writeString(payeeAccountName);
        dest.writeString(payeeAccountNo);
        dest.writeString(payerAccountNo);
        dest.writeString(transNo);
    }
}
