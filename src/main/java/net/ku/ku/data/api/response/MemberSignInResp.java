/*
 * Holds the sign-in reply: nickname, token, AID, account ID and phone number. Gson reads it, and
 * as a Parcelable it can also pass between Android components. The parcel constructor reads the
 * five strings in the same order that writeToParcel writes them, so adding or reordering a field
 * means changing both.
 */
package net.ku.ku.data.api.response;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import net.ku.ku.value.MaskTag;

@MaskTag
public class MemberSignInResp extends DataResp<MemberSignInResp> implements Parcelable {

    @SerializedName("NickName")
    private String NickName;

    @SerializedName("Token")
    private String Token;

    /**
     * AID is the only field that carries MaskTag, on top of the tag on the class.
     */
    @MaskTag
    @SerializedName("AID")
    private String AID;

    @SerializedName("AccountID")
    private String AccountID;

    @SerializedName("CellPhone")
    private String CellPhone;

    protected MemberSignInResp(Parcel in) {
        NickName = in.readString();
        Token = in.readString();
        AID = in.readString();
        AccountID = in.readString();
        CellPhone = in.readString();
    }

    /**
     * Parcel uses this to rebuild one object from a parcel, or to make a typed array of a given
     * size.
     */
    public static final Creator<MemberSignInResp> CREATOR = new Creator<MemberSignInResp>() {
        @Override
        public MemberSignInResp createFromParcel(Parcel in) {
            return new MemberSignInResp(in);
        }

        @Override
        public MemberSignInResp[] newArray(int size) {
            return new MemberSignInResp[size];
        }
    };

    public String getNickName() {
        return NickName;
    }

    public void setNickName(final String nickName) {
        NickName = nickName;
    }

    public String getToken() {
        return Token;
    }

    public void setToken(final String token) {
        Token = token;
    }

    public String getAID() {
        return AID;
    }

    public void setAID(final String aid) {
        AID = aid;
    }

    public String getAccountID() {
        return AccountID;
    }

    public String getCellPhone() {
        return CellPhone;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(NickName);
        dest.writeString(Token);
        dest.writeString(AID);
        dest.writeString(AccountID);
        dest.writeString(CellPhone);
    }
}
