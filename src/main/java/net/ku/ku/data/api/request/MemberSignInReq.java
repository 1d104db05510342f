/*
 * Carries a member's sign-in details, serialized to JSON by Gson and also passed between Android
 * components as a Parcelable. Three constructors cover different sign-in forms, and setters fill
 * in the screen resolution and IdyKey afterwards. The Parcel copy holds eight fields in one fixed
 * order shared by writeToParcel and the Parcel constructor; IdyKey, ScreenResolution and trace are
 * not part of it.
 */
package net.ku.ku.data.api.request;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import net.ku.ku.value.MaskTag;

@MaskTag
public class MemberSignInReq extends BaseReq implements Parcelable {

    /**
     * Each instance captures a new Throwable when it is built, which records the creating call
     * stack. The transient modifier keeps Gson's default settings from serializing it, and it is
     * not written to the Parcel.
     */
    public transient Throwable trace = new Throwable();

    @SerializedName("AccountID")
    private String AccountID;
    /**
     * The JSON key is AccountPWD while the field is AccountSEC; getAccountPWD and setAccountPWD
     * read and write this field.
     */
    @SerializedName("AccountPWD")
    @MaskTag
    private String AccountSEC;
    @SerializedName("CellPhone")
    private String CellPhone;
    @SerializedName("FingerIDX")
    @MaskTag
    private String FingerIDX;
    @SerializedName("LoginStatus")
    private int LoginStatus;
    @SerializedName("ProtectCode")
    private String ProtectCode;

    @SerializedName("CaptchaCode")
    private String CaptchaCode;

    @SerializedName("ProtectCodeCellPhone")
    private String ProtectCodeCellPhone;

    @SerializedName("ScreenResolution")
    private String ScreenResolution;


    @SerializedName("IdyKey")
    private String IdyKey;

    public void setIdyKey(String idyKey) {
        IdyKey = idyKey;
    }

    public void setScreenResolution(String screenResolution) {
        ScreenResolution = screenResolution;
    }

    /**
     * ProtectCode, CaptchaCode, ProtectCodeCellPhone, ScreenResolution and IdyKey stay null until
     * they are set elsewhere.
     */
    public MemberSignInReq(String accountId, String accountPwd, String cellPhone, String fingerIdx, int loginStatus) {
        this.AccountID = accountId;
        this.AccountSEC = accountPwd;
        this.CellPhone = cellPhone;
        this.FingerIDX = fingerIdx;
        this.LoginStatus = loginStatus;
    }
    public MemberSignInReq(String accountId, String accountPwd, String cellPhone, String fingerIdx, int loginStatus,String idyKey) {
        this.AccountID = accountId;
        this.AccountSEC = accountPwd;
        this.CellPhone = cellPhone;
        this.FingerIDX = fingerIdx;
        this.LoginStatus = loginStatus;
        this.IdyKey = idyKey;
    }

    /**
     * The parameter order differs from the other constructors: ProtectCodeCellPhone comes third
     * and cellPhone seventh. LoginStatus is always set to 1 here, whatever the caller intends.
     */
    public MemberSignInReq(String accountId, String accountPwd, String ProtectCodeCellPhone, String fingerIdx, String ProtectCode,String CaptchaCode,String cellPhone,String idyKey) {
        this.AccountID = accountId;
        this.AccountSEC = accountPwd;
        this.ProtectCodeCellPhone = ProtectCodeCellPhone;
        this.FingerIDX = fingerIdx;
        this.LoginStatus =1;
        this.ProtectCode=ProtectCode;
        this.CaptchaCode=CaptchaCode;
        this.CellPhone = cellPhone;
        this.IdyKey = idyKey;

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A field added on one side must
     * be added at the same position on the other, or the later values shift into the wrong fields.
     * An instance restored here has IdyKey and ScreenResolution null.
     */
    protected MemberSignInReq(Parcel in) {
        AccountID = in.readString();
        AccountSEC = in.readString();
        CellPhone = in.readString();
        FingerIDX = in.readString();
        LoginStatus = in.readInt();
        ProtectCode = in.readString();
        CaptchaCode = in.readString();
        ProtectCodeCellPhone = in.readString();
    }

    /**
     * Android looks up this static CREATOR field to rebuild instances from a Parcel, and it
     * delegates to the protected constructor.
     */
    public static final Creator<MemberSignInReq> CREATOR = new Creator<MemberSignInReq>() {
        @Override
        public MemberSignInReq createFromParcel(Parcel in) {
            return new MemberSignInReq(in);
        }

        @Override
        public MemberSignInReq[] newArray(int size) {
            return new MemberSignInReq[size];
        }
    };

    public String getAccountID() {
        return AccountID;
    }

    public void setAccountID(String accountID) {
        this.AccountID = accountID;
    }

    public String getAccountPWD() {
        return AccountSEC;
    }

    public void setAccountPWD(String accountSEC) {
        this.AccountSEC = accountSEC;
    }

    public String getFingerIDX() {
        return FingerIDX;
    }

    public void setFingerIDX(String fingerIDX) {
        this.FingerIDX = fingerIDX;
    }

    public int getLoginStatus() {
        return LoginStatus;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(AccountID);
        dest.writeString(AccountSEC);
        dest.writeString(CellPhone);
        dest.writeString(FingerIDX);
        dest.writeInt(LoginStatus);
        dest.writeString(ProtectCode);
        dest.writeString(CaptchaCode);
        dest.writeString(ProtectCodeCellPhone);
    }
}
