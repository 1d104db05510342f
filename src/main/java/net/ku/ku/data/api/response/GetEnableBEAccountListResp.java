/*
 * Describes one enabled BE account parsed from the keys named in each SerializedName. The class
 * passes an array of itself as the type argument of DataResp, so it also serves as its own list
 * element type.
 */
package net.ku.ku.data.api.response;

import com.google.gson.annotations.SerializedName;

public class GetEnableBEAccountListResp extends DataResp<GetEnableBEAccountListResp[]> {


    @SerializedName("BERoleID")
    private String BERoleID;//BE權限編號

    @SerializedName("NickName")
    private String NickName;//暱稱

    @SerializedName("RealName")
    private String RealName;//真實姓名

    @SerializedName("LoginID")
    private String LoginID;//登入帳號

    @SerializedName("EMail")
    private String EMail;//信箱

    /**
     * False when the key is absent.
     */
    @SerializedName("Enable")
    private boolean Enable;//是否啟用

    public String getBERoleID() {
        return BERoleID;
    }

    public String getNickName() {
        return NickName;
    }

    public String getRealName() {
        return RealName;
    }

    public String getLoginID() {
        return LoginID;
    }

    public String getEMail() {
        return EMail;
    }

    public boolean isEnable() {
        return Enable;
    }
}
